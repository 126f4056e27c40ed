package com.draratro.csx.quiver.dataloader.internal.loader.exception;

import androidx.annotation.Nullable;

/**
 * The LoaderIllegalStateException class indicates the illegal state exception that means the state of the object is not
 * acceptable.
 */
public class LoaderIllegalStateException extends LoaderException {

    /**
     * Constructor.
     * @param message The detail message.
     */
    public LoaderIllegalStateException(@Nullable final String message) {
        super(message);
    }

    @Override
    protected int getErrorType() {
        // Error type 1 reports an unacceptable state in core module 10, loader group 5.
        return 1;
    }
}
