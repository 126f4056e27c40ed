package com.draratro.csx.quiver.core.gzip.exception;

import androidx.annotation.Nullable;

/**
 * The GzipIOException class indicates the exception that represents a IO error.
 */
public class GzipIOException extends GzipException {

    /**
     * Constructor.
     * @param message The detail message.
     * @param cause   The cause.
     */
    public GzipIOException(@Nullable final String message, @Nullable final Throwable cause) {
        super(message, cause);
    }

    @Override
    protected int getErrorType() {
        // Error type 1 reports an I/O failure, giving module 10, group 1, type 1.
        return 1;
    }
}
