package com.e1c.base.funcs;

/**
 * Supplies a value.
 */
@FunctionalInterface
public interface Supplier<T> {
    /**
     * Like java.util.function.Supplier, but get may throw checked exceptions.
     */
    T get() throws Exception;
}
