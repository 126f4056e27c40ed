package com.draratro.csx.quiver.dataloader.internal.loader.exception;

import androidx.annotation.Nullable;

/**
 * The LoaderExecutionException class indicates the exception that means the execution was failed.
 */
public class LoaderExecutionException extends LoaderException {

    /**
     * Constructor.
     * @param message The detail message.
     */
    public LoaderExecutionException(@Nullable final String message) {
        super(message);
    }

    /**
     * Constructor.
     * @param message The detail message.
     * @param cause   The cause.
     */
    public LoaderExecutionException(@Nullable final String message, @Nullable final Throwable cause) {
        super(message, cause);
    }

    @Override
    protected int getErrorType() {
        // Error type 2 reports a failed execution in core module 10, loader group 5, with or
        // without a cause.
        return 2;
    }
}
