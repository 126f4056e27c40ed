package com.draratro.csx.quiver.dataloader.exception;

import androidx.annotation.Nullable;

/**
 * The DataLoaderExecutionException class indicates the exception that means the execution was failed.
 */
public class DataLoaderExecutionException extends DataLoaderCommonException {

    /**
     * Constructor.
     * @param message The detail message.
     * @param cause   The cause.
     */
    public DataLoaderExecutionException(@Nullable final String message, @Nullable final Throwable cause) {
        super(message, cause);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getErrorType() {
        // Error type 2 reports a failed execution in module 12, group 0, and the cause is passed
        // on.
        return 2;
    }
}
