package com.draratro.csx.quiver.dataloader.exception;

import androidx.annotation.Nullable;

/**
 * The DataLoaderIllegalStateException class indicates the illegal state exception that means the state of the object is not
 * acceptable.
 */
public class DataLoaderIllegalStateException extends DataLoaderCommonException {

    /**
     * Constructor.
     * @param message The detail message.
     */
    public DataLoaderIllegalStateException(@Nullable final String message) {
        super(message);
    }

    /**
     * Constructor.
     * @param message The detail message.
     * @param cause   The cause.
     */
    public DataLoaderIllegalStateException(@Nullable final String message, @Nullable final Throwable cause) {
        super(message, cause);
    }

    @Override
    protected int getErrorType() {
        // Error type 1 reports an unacceptable state in module 12, group 0. Both constructors
        // share it, with or without a cause.
        return 1;
    }
}
