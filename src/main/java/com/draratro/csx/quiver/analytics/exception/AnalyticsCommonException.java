package com.draratro.csx.quiver.analytics.exception;

import androidx.annotation.Nullable;

/**
 * The AnalyticsCommonException class indicates the exception that represents a analytics module common exception.
 */
public abstract class AnalyticsCommonException extends AnalyticsException {

    /**
     * Constructor.
     * @param message The detail message.
     */
    public AnalyticsCommonException(@Nullable final String message) {
        super(message);
    }

    /**
     * Constructor.
     * @param message The detail message.
     * @param cause   The cause.
     */
    public AnalyticsCommonException(@Nullable final String message, @Nullable final Throwable cause) {
        super(message, cause);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getGroupCode() {
        // Group code 0 marks the common group of the analytics module. Every concrete analytics
        // exception inherits it and supplies only its error type.
        return 0;
    }
}
