package com.e1c.base.funcs;

/**
 * An action without arguments.
 */
@FunctionalInterface
public interface Act {
    /**
     * Unlike Runnable, this may throw checked exceptions; callers must handle Exception.
     */
    void apply() throws Exception;
}
