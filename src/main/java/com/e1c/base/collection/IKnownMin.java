package com.e1c.base.collection;

/**
 * A collection whose smallest item is known.
 */
public interface IKnownMin<T> {
    /**
     * Reached through IEnumerationProps.asKnownMin, which is null when the min is unknown.
     */
    T getMin();
}
