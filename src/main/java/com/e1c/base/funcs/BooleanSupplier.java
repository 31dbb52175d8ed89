package com.e1c.base.funcs;

/**
 * A supplier of a boolean value, such as a condition to wait for.
 */
@FunctionalInterface
public interface BooleanSupplier {
    /**
     * Unlike the java.util.function version, this may throw checked exceptions.
     */
    boolean get() throws Exception;
}
