package com.draratro.csx.quiver.dataloader.exception;

import androidx.annotation.Nullable;

/**
 * The DataLoaderIllegalArgumentException class indicates the illegal exception that means the specified function argument is
 * not acceptable.
 */
public class DataLoaderIllegalArgumentException extends DataLoaderCommonException {

    /**
     * Constructor.
     * @param message The detail message.
     */
    public DataLoaderIllegalArgumentException(@Nullable final String message) {
        super(message);
    }

    /**
     * Constructor.
     * @param message The detail message.
     * @param cause   The cause.
     */
    public DataLoaderIllegalArgumentException(@Nullable final String message, @Nullable final Throwable cause) {
        super(message, cause);
    }

    @Override
    protected int getErrorType() {
        // Error type 0 reports an unacceptable argument in module 12, group 0. Both constructors
        // share it, with or without a cause.
        return 0;
    }
}
