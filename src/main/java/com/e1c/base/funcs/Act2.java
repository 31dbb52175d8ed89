package com.e1c.base.funcs;

/**
 * An action on two arguments.
 */
@FunctionalInterface
public interface Act2<T1, T2> {
    /**
     * Like BiConsumer, but the action may throw checked exceptions.
     */
    void accept(T1 a, T2 b) throws Exception;
}
