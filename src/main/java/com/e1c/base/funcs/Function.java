package com.e1c.base.funcs;

/**
 * A function of one argument; a {@link Func1} that callers may pass wherever a Func1 is taken.
 */
@FunctionalInterface
public interface Function<T, R> extends Func1<T, R> {
    /**
     * Redeclared with the same checked throws; it adds nothing to Func1.
     */
    @Override
    R apply(T t) throws Exception;
}
