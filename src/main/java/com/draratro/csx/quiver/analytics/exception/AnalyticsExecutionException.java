package com.draratro.csx.quiver.analytics.exception;

import androidx.annotation.Nullable;

/**
 * The AnalyticsExecutionException class indicates the illegal execution exception that means the execution was failed.
 */
public class AnalyticsExecutionException extends AnalyticsCommonException {

    /**
     * Constructor.
     * @param message The detail message.
     */
    public AnalyticsExecutionException(@Nullable final String message) {
        super(message);
    }

    /**
     * Constructor.
     * @param message The detail message.
     * @param cause   The cause.
     */
    public AnalyticsExecutionException(@Nullable final String message, @Nullable final Throwable cause) {
        super(message, cause);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getErrorType() {
        // Error type 2 reports a failed execution. Together with module 11 and group 0 it forms
        // this exception's combined error code.
        return 2;
    }
}
