package com.e1c.base.exception;

/**
 * An object can not be serialized or deserialized.
 */
public class SerializeException extends RuntimeException {

    /**
     * Unchecked, so serializer interfaces can throw it without declaring it.
     */
    public SerializeException(String message) {
        super(message);
    }
}
