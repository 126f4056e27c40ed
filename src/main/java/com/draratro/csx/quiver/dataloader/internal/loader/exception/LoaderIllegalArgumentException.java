package com.draratro.csx.quiver.dataloader.internal.loader.exception;

import androidx.annotation.Nullable;

/**
 * The LoaderIllegalArgumentException class indicates the illegal exception that means the specified function argument is
 * not acceptable.
 */
public class LoaderIllegalArgumentException extends LoaderException {

    /**
     * Constructor.
     * @param message The detail message.
     */
    public LoaderIllegalArgumentException(@Nullable final String message) {
        super(message);
    }

    @Override
    protected int getErrorType() {
        // Error type 0 reports an unacceptable argument in core module 10, loader group 5.
        return 0;
    }
}
