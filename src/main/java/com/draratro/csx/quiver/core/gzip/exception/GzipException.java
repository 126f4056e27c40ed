package com.draratro.csx.quiver.core.gzip.exception;

import androidx.annotation.Nullable;

import com.draratro.csx.quiver.core.common.exception.CoreRuntimeException;

/**
 * The GzipException class indicates the exception that represents a Gzip base exception.
 */
public abstract class GzipException extends CoreRuntimeException {

    /**
     * Constructor.
     * @param message The detail message.
     */
    public GzipException(@Nullable final String message) {
        super(message);
    }

    /**
     * Constructor.
     * @param message The detail message.
     * @param cause   The cause.
     */
    public GzipException(@Nullable final String message, @Nullable final Throwable cause) {
        super(message, cause);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getGroupCode() {
        // Group code 1 places gzip errors inside core module 10. The loader group in the same
        // module uses 5, so the two stay distinct.
        return 1;
    }
}
