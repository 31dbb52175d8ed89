/*
 * Unchecked file error whose factories quote the path, so a missing path and a path that exists
 * but is not a file give different messages.
 */
package com.e1c.base.exception;

/**
 * The file does not exist or is not a file.
 */
public class FileNotFoundException extends IoException {

    public FileNotFoundException(String message) {
        super(message);
    }

    public FileNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public static FileNotFoundException notFound(String path) {
        // For path a.txt the message is: File not found: 'a.txt'
        return new FileNotFoundException("File not found: '" + path + "'");
    }

    public static FileNotFoundException notFile(String path) {
        return new FileNotFoundException("Not a file: '" + path + "'");
    }
}
