package com.e1c.base.exception;

/**
 * A server answered with a response code that the caller does not accept.
 */
public class UnsatisfiedResponseCodeException extends IoException {
    /**
     * The code the server sent, kept so callers can branch on it.
     */
    public final int responseCode;

    public UnsatisfiedResponseCodeException(int responseCode, String message) {
        super(message);
        this.responseCode = responseCode;
    }
}
