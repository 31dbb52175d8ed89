package com.e1c.base.funcs;

/**
 * An action on one argument.
 */
@FunctionalInterface
public interface Act1<T> {
    /**
     * Unlike java.util.function.Consumer, the action may throw checked exceptions.
     */
    void accept(T t) throws Exception;
}
