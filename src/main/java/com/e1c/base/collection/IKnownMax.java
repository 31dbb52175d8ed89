package com.e1c.base.collection;

/**
 * A collection whose largest item is known.
 */
public interface IKnownMax<T> {
    /**
     * Reached through IEnumerationProps.asKnownMax, which is null when the max is unknown.
     */
    T getMax();
}
