package com.e1c.base.exception;

/**
 * The path names something that is not a folder.
 */
public class ThisIsNotFolderException extends FsException {

    /**
     * Caught by any handler of FsException, like ThisIsNotFileException.
     */
    public ThisIsNotFolderException(String message) {
        super(message);
    }
}
