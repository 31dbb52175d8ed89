package com.e1c.base.exception;

/**
 * An input or output operation failed; the unchecked form of {@link java.io.IOException}.
 */
public class IoException extends RuntimeException {

    /**
     * The message becomes the cause's toString(), as RuntimeException(Throwable) sets it.
     */
    public IoException(Throwable cause) {
        super(cause);
    }

    public IoException(String message) {
        super(message);
    }

    public IoException(String message, Throwable cause) {
        super(message, cause);
    }
}
