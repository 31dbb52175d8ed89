package com.e1c.base.collection;

import java.util.Enumeration;

/**
 * A source that opens a new enumeration of its items on each call.
 */
@FunctionalInterface
public interface Enumerable<T> {
    /**
     * Call once per pass; an exhausted enumeration gives no more items.
     */
    Enumeration<T> getEnumeration();
}
