package com.e1c.base.exception;

/**
 * The path names something that is not a file.
 */
public class ThisIsNotFileException extends FsException {

    /**
     * A kind of FsException, so handlers of FsException catch it too.
     */
    public ThisIsNotFileException(String message) {
        super(message);
    }
}
