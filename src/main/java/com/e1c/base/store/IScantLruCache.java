package com.e1c.base.store;

/**
 * An LRU cache filled by its callers.
 */
public interface IScantLruCache<K, V> extends IBaseLruCache<K, V> {
    /**
     * @return the cached value, or null.
     */
    V get(K key);
}
