package com.e1c.base.exception;

/**
 * The data ended before what was to be read.
 */
public class EndOfFileException extends IoException {

    public EndOfFileException(String message, Throwable cause) {
        super(message, cause);
    }

    public EndOfFileException() {
        // The default message, for reads that stop before the expected length.
        super("Unexpected end of data.");
    }
}
