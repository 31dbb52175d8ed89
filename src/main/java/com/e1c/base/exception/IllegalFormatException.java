package com.e1c.base.exception;

/**
 * The text or data is not in the expected format.
 */
public class IllegalFormatException extends RuntimeException {

    /**
     * Unchecked and unrelated to java.util.IllegalFormatException of the same simple name.
     */
    public IllegalFormatException(String message) {
        super(message);
    }
}
