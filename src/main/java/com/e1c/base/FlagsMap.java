package com.e1c.base;

/**
 * Names the flags of a flag type.
 */
public interface FlagsMap<TDerived extends Flags<TDerived>> {
    /**
     * @return the value with no flag set.
     */
    TDerived none();

    /**
     * @return the flag of the name, or null for an unknown name.
     */
    TDerived get(String name);
}
