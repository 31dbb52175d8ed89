package com.e1c.base.funcs;

/**
 * A function of one argument.
 */
@FunctionalInterface
public interface Func1<T, R> {
    /**
     * Like java.util.function.Function, but apply may throw checked exceptions.
     */
    R apply(T t) throws Exception;
}
