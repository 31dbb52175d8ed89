/*
 * Unchecked conversion error that keeps the rejected value and both types, and builds its message
 * from their simple names.
 */
package com.e1c.base.exception;

/**
 * A value can not be converted from one type to another.
 */
public class ConvertException extends RuntimeException {
    public final Object value;
    public final Class<?> originType;
    public final Class<?> targetType;

    public ConvertException(Object value, Class<?> originType, Class<?> targetType) {
        this(value, originType, targetType, null);
    }

    public ConvertException(Object value, Class<?> originType, Class<?> targetType, Throwable cause) {
        // For value "x1" from String to Integer, the message reads: Can not convert 'x1' from
        // String to Integer.
        super("Can not convert '" + value + "' from " + name(originType) + " to " + name(targetType) + ".", cause);
        this.value = value;
        this.originType = originType;
        this.targetType = targetType;
    }

    private static String name(Class<?> type) {
        // Prints "null" for a missing type instead of calling getSimpleName on null.
        return type == null ? "null" : type.getSimpleName();
    }
}
