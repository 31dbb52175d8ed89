package com.e1c.base.funcs;

/**
 * Accepts a value.
 */
@FunctionalInterface
public interface Consumer<T> {
    /**
     * Same shape as Act1; this one may also throw checked exceptions.
     */
    void accept(T t) throws Exception;
}
