package com.draratro.csx.quiver.analytics.exception;

import androidx.annotation.Nullable;

import com.draratro.csx.quiver.core.common.exception.BaseRuntimeException;

/**
 * The AnalyticsException class indicates the exception that represents a base analytics exception.
 */
public abstract class AnalyticsException extends BaseRuntimeException {

    /**
     * Constructor.
     * @param message The detail message.
     */
    public AnalyticsException(@Nullable final String message) {
        super(message);
    }

    /**
     * Constructor.
     * @param message The detail message.
     * @param cause   The cause.
     */
    public AnalyticsException(@Nullable final String message, @Nullable final Throwable cause) {
        super(message, cause);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getModuleCode() {
        // Module code 11 is shared by every analytics exception, so changing it alters every error
        // code these exceptions report through getErrorCode and getMessage.
        return 11;
    }
}
