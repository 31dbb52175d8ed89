package com.e1c.base.collection;

/**
 * A source of enumerations that are to be closed after use.
 */
@FunctionalInterface
public interface CloseableEnumerable<T> extends Enumerable<T> {
}
