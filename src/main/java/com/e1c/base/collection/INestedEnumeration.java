package com.e1c.base.collection;

import java.util.Enumeration;

/**
 * A wrapper that gives access to the enumeration it reads.
 */
public interface INestedEnumeration<T> {
    /**
     * Items taken from it directly are no longer seen by the wrapper.
     */
    Enumeration<T> getNestedEnumeration();
}
