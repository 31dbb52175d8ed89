package com.e1c.base.collection;

/**
 * A collection with a known upper bound of its number of items.
 */
public interface IMaxSize {
    /**
     * An upper bound only; the real count may be lower.
     */
    long maxSize();
}
