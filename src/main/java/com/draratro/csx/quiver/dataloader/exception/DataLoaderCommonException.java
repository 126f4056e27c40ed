package com.draratro.csx.quiver.dataloader.exception;

import androidx.annotation.Nullable;

/**
 * The DataLoaderCommonException class indicates the exception that represents a DataLoaderModule common exception.
 */
public abstract class DataLoaderCommonException extends DataLoaderException {

    /**
     * Constructor.
     * @param message The detail message.
     */
    public DataLoaderCommonException(@Nullable final String message) {
        super(message);
    }

    /**
     * Constructor.
     * @param message The detail message.
     * @param cause   The cause.
     */
    public DataLoaderCommonException(@Nullable final String message, @Nullable final Throwable cause) {
        super(message, cause);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getGroupCode() {
        // Group code 0 is the common group of data loader module 12. Every concrete data loader
        // exception here inherits it.
        return 0;
    }
}
