package com.e1c.base.collection;

/**
 * Anything that gives a value by key.
 */
public interface ISimpleMap<K, V> {
    /**
     * Takes Object, like Map.get, so a key of any type can be passed.
     */
    V get(Object key);
}
