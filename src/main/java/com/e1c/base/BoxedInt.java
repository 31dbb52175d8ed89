package com.e1c.base;

/**
 * A mutable holder of one int, e.g. for lambdas that set a result.
 */
public class BoxedInt {
    /**
     * Public and mutable, so a lambda can write a result through the box.
     */
    public int value;

    public BoxedInt(int value) {
        this.value = value;
    }

    /**
     * @return a new box on every call.
     */
    public static BoxedInt of(int value) {
        return new BoxedInt(value);
    }
}
