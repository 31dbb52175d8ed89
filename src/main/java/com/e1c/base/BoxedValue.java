package com.e1c.base;

/**
 * A mutable holder of one value, e.g. for lambdas that set a result or as a private monitor.
 */
public class BoxedValue<T> {
    /**
     * Public and mutable; a lambda sets it while the box reference stays effectively final.
     */
    public T value;

    public BoxedValue(T value) {
        this.value = value;
    }

    /**
     * @return a new box on every call.
     */
    public static <T> BoxedValue<T> of(T value) {
        return new BoxedValue<>(value);
    }
}
