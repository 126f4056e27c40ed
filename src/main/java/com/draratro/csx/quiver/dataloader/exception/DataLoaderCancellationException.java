package com.draratro.csx.quiver.dataloader.exception;

import androidx.annotation.Nullable;

/**
 * The DataLoaderCancellationException class indicates the exception that means the execution was
 * cancelled.
 */
public class DataLoaderCancellationException extends DataLoaderCommonException {

    /**
     * Constructor.
     * @param message The detail message.
     * @param cause   The cause.
     */
    public DataLoaderCancellationException(@Nullable final String message, @Nullable final Throwable cause) {
        super(message, cause);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getErrorType() {
        // Error type 3 reports a cancelled execution in data loader module 12, the same type
        // number the internal loader cancellation uses.
        return 3;
    }
}
