/*
 * Read-only set contract: membership test, item count, and enumeration of items.
 */
package com.e1c.base.collection;

/**
 * A read-only set.
 */
public interface IReadSet<T> extends Enumerable<T>, ICollection {
    boolean contains(T item);

    int knownSize();
}
