package com.e1c.base.collection;

/**
 * An object that reports the properties of its enumeration.
 */
public interface IHaveEnumerationProps<T> {
    /**
     * Describes the enumeration's capabilities; IEnumerationProps tells which may be missing.
     */
    IEnumerationProps<T> getProps();
}
