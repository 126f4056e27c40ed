package com.draratro.csx.quiver.dataloader.exception;

import androidx.annotation.Nullable;

import com.draratro.csx.quiver.core.common.exception.BaseRuntimeException;

/**
 * The DataLoaderException class indicates the exception that represents a DataLoaderModule base exception.
 */
public abstract class DataLoaderException extends BaseRuntimeException {

    /**
     * Constructor.
     * @param message The detail message.
     */
    public DataLoaderException(@Nullable final String message) {
        super(message);
    }

    /**
     * Constructor.
     * @param message The detail message.
     * @param cause   The cause.
     */
    public DataLoaderException(@Nullable final String message, @Nullable final Throwable cause) {
        super(message, cause);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getModuleCode() {
        // Module code 12 separates data loader errors from core module 10, even though internal
        // loader exceptions reuse the same error type numbers.
        return 12;
    }
}
