package com.e1c.base.funcs;

/**
 * Accepts an int value.
 */
@FunctionalInterface
public interface IntConsumer {
    /**
     * Takes a primitive int, so there is no boxing; the action may throw.
     */
    void accept(int v) throws Exception;
}
