package com.draratro.csx.quiver.dataloader.exception;

import androidx.annotation.Nullable;

/**
 * The DataLoaderDataCorruptException class indicates the exception that means the specified data is corrupt.
 */
public class DataLoaderDataCorruptException extends DataLoaderCommonException {

    /**
     * Constructor.
     * @param message The detail message.
     * @param cause   The cause.
     */
    public DataLoaderDataCorruptException(@Nullable final String message, @Nullable final Throwable cause) {
        super(message, cause);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getErrorType() {
        // Error type 4 reports corrupt data, the same type number the internal loader uses for its
        // corrupt-data exception.
        return 4;
    }
}
