package com.e1c.base.exception;

/**
 * Wraps a checked exception as an unchecked one. Its message is the very message object of the
 * cause, so that unwrapping code recognises the wrapper.
 */
public class ErrorWrap extends RuntimeException {

    public ErrorWrap(Throwable cause) {
        // A null cause throws NullPointerException here, before the super constructor runs.
        super(cause.getMessage(), cause);
    }

    /**
     * @return ex itself when it is a RuntimeException, otherwise an ErrorWrap of it.
     */
    public static RuntimeException toRuntimeException(Exception ex) {
        if (ex instanceof RuntimeException) {
            // Unchecked errors pass through as they are, so this never wraps one twice.
            return (RuntimeException) ex;
        }
        return new ErrorWrap(ex);
    }
}
