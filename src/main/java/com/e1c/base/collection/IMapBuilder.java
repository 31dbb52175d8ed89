package com.e1c.base.collection;

/**
 * Builds a map by chained puts.
 */
public interface IMapBuilder<K, V> {
    /**
     * Returns a builder, so puts can be chained in one expression.
     */
    IMapBuilder<K, V> put(K key, V value);
}
