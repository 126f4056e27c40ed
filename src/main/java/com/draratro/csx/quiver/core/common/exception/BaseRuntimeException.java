package com.draratro.csx.quiver.core.common.exception;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import messages.ExceptionMessages;

import text.StringUtils;

/**
 * The BaseRuntimeException class indicates the exception that represents a abstract base runtime exception.
 */
public abstract class BaseRuntimeException extends RuntimeException {

    /**
     * Constructor.
     * @param message The detail message.
     */
    public BaseRuntimeException(@Nullable final String message) {
        super(message);
    }

    /**
     * Constructor.
     * @param message The detail message.
     * @param cause   The cause.
     */
    public BaseRuntimeException(@Nullable final String message, @Nullable final Throwable cause) {
        super(message, cause);
    }

    /**
     * Returns the module code.
     * @return module code of the exception.
     */
    protected abstract int getModuleCode();

    /**
     * Returns the group code.
     * @return group code of the exception.
     */
    protected abstract int getGroupCode();

    /**
     * Returns the error type.
     * @return error type of the exception.
     */
    protected abstract int getErrorType();

    /**
     * Returns the error code that is combined code of the module, group and error.
     *
     * @return error code of the exception.
     */
    public int getErrorCode() {
        // The three codes are read again on each call, so subclasses must return constants for the
        // error code to stay stable.
        return ExceptionMessages.combineCode(getModuleCode(), getGroupCode(), getErrorType());
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public String getLocalizedMessage() {
        // The localized message is the same formatted text as getMessage, with no translation.
        return getMessage();
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public String getMessage() {
        final String message = super.getMessage();
        // A null or empty detail message is replaced by a default text, so the error code is never
        // formatted with an empty message.
        return ExceptionMessages.formatMessage(getErrorCode(), StringUtils.isEmpty(message) ? "Unknown runtime exception occurred." : message);
    }
}
