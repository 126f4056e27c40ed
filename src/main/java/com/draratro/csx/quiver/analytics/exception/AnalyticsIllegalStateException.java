package com.draratro.csx.quiver.analytics.exception;

import androidx.annotation.Nullable;

/**
 * The AnalyticsIllegalStateException class indicates the illegal state exception that means the state of the object
 * is not acceptable.
 */
public class AnalyticsIllegalStateException extends AnalyticsCommonException {

    /**
     * Constructor.
     * @param message The detail message.
     */
    public AnalyticsIllegalStateException(@Nullable final String message) {
        super(message);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected int getErrorType() {
        // Error type 1 reports an unacceptable object state within analytics module 11, group 0.
        return 1;
    }
}
