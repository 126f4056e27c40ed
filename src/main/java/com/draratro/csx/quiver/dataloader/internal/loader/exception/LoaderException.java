package com.draratro.csx.quiver.dataloader.internal.loader.exception;

import androidx.annotation.Nullable;

import com.draratro.csx.quiver.core.common.exception.CoreRuntimeException;

/**
 * The LoaderException class indicates the exception that represents a LoaderService base exception.
 */
public abstract class LoaderException extends CoreRuntimeException {

    /**
     * Constructor.
     * @param message The detail message.
     */
    public LoaderException(@Nullable final String message) {
        super(message);
    }

    /**
     * Constructor.
     * @param message The detail message.
     * @param cause   The cause.
     */
    public LoaderException(@Nullable final String message, @Nullable final Throwable cause) {
        super(message, cause);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getGroupCode() {
        // Group code 5 places loader errors in core module 10 even though the package sits under
        // dataloader, so they report module 10, not 12.
        return 5;
    }
}
