package com.e1c.base.funcs;

/**
 * A condition on one argument.
 */
@FunctionalInterface
public interface Predicate<T> {
    /**
     * A test that may throw checked exceptions, unlike java.util.function.Predicate.
     */
    boolean test(T t) throws Exception;
}
