package com.draratro.csx.quiver.core.common.exception;

import androidx.annotation.Nullable;

/**
 * The CoreRuntimeException class indicates the exception that represents a CoreModule runtime exception.
 */
public abstract class CoreRuntimeException extends BaseRuntimeException {

    /**
     * Constructor.
     * @param message The detail message.
     */
    public CoreRuntimeException(@Nullable final String message) {
        super(message);
    }

    /**
     * Constructor.
     * @param message The detail message.
     * @param cause   The cause.
     */
    public CoreRuntimeException(@Nullable final String message, @Nullable final Throwable cause) {
        super(message, cause);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getModuleCode() {
        // Module code 10 is shared by core exceptions such as the gzip and loader groups. Unlike
        // the other modules, this override is public.
        return 10;
    }
}
