package com.draratro.csx.quiver.core.gzip.exception;

import androidx.annotation.Nullable;

/**
 * The GzipIllegalArgumentException class indicates the illegal exception that means the specified function argument is
 * not acceptable.
 */
public class GzipIllegalArgumentException extends GzipException {

    /**
     * Constructor.
     * @param message The detail message.
     */
    public GzipIllegalArgumentException(@Nullable final String message) {
        super(message);
    }

    @Override
    protected int getErrorType() {
        // Error type 0 reports an unacceptable argument, giving module 10, group 1, type 0.
        return 0;
    }
}
