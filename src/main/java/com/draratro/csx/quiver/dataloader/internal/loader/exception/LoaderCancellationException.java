package com.draratro.csx.quiver.dataloader.internal.loader.exception;

import androidx.annotation.Nullable;

/**
 * The LoaderCancellationException class indicates the exception that means the execution was
 * cancelled.
 */
public class LoaderCancellationException extends LoaderException {

    /**
     * Constructor.
     * @param message The detail message.
     */
    public LoaderCancellationException(@Nullable final String message) {
        super(message);
    }

    @Override
    protected int getErrorType() {
        // Error type 3 reports cancellation in core module 10, loader group 5.
        return 3;
    }
}
