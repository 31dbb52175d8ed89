package com.e1c.base.funcs;

/**
 * A function of two arguments.
 */
@FunctionalInterface
public interface Func2<T1, T2, R> {
    /**
     * Like BiFunction, but apply may throw checked exceptions.
     */
    R apply(T1 a, T2 b) throws Exception;
}
