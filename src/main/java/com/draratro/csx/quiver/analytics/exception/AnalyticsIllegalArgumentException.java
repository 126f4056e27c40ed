package com.draratro.csx.quiver.analytics.exception;

import androidx.annotation.Nullable;

/**
 * The AnalyticsIllegalArgumentException class indicates the illegal argument exception that means the passing argument
 * is not acceptable.
 */
public class AnalyticsIllegalArgumentException extends AnalyticsCommonException {

    /**
     * Constructor.
     * @param message The detail message.
     */
    public AnalyticsIllegalArgumentException(@Nullable final String message) {
        super(message);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getErrorType() {
        // Error type 0 reports an unacceptable argument within analytics module 11, group 0.
        return 0;
    }
}
