package com.e1c.base.exception;

/**
 * The object was used after it had been closed.
 */
public class ObjectClosedException extends IllegalStateException {

    /**
     * An IllegalStateException, so handlers of that type also catch it.
     */
    public ObjectClosedException(String message) {
        super(message);
    }

    public ObjectClosedException(String message, Throwable cause) {
        super(message, cause);
    }
}
