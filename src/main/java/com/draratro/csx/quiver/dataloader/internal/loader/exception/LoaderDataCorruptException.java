package com.draratro.csx.quiver.dataloader.internal.loader.exception;

import androidx.annotation.Nullable;

/**
 * The LoaderDataCorruptException class indicates the exception that means the specified data is corrupt.
 */
public class LoaderDataCorruptException extends LoaderException {

    /**
     * Constructor.
     * @param message The detail message.
     */
    public LoaderDataCorruptException(@Nullable final String message) {
        super(message);
    }

    @Override
    protected int getErrorType() {
        // Error type 4 reports corrupt data in core module 10, loader group 5.
        return 4;
    }
}
