package com.e1c.base.exception;

/**
 * The text can not be parsed.
 */
public class ParseException extends RuntimeException {

    public ParseException(String message) {
        super(message);
    }

    /**
     * Keeps the error that stopped the parse as the cause.
     */
    public ParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
