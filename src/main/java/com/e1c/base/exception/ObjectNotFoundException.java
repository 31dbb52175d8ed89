package com.e1c.base.exception;

/**
 * The object asked for does not exist.
 */
public class ObjectNotFoundException extends RuntimeException {

    public ObjectNotFoundException(String message) {
        // Keeps the cause so the lower failure stays in the trace.
        super(message);
    }

    /**
     * Keeps the cause so the lower failure stays in the stack trace.
     */
    public ObjectNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
