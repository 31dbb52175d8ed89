package com.e1c.base.store;

import com.e1c.base.funcs.Function;

/**
 * An LRU cache that loads missing values itself.
 */
public interface ISoloLruCache<K, V> extends IBaseLruCache<K, V> {
    /**
     * @return the cached value, or the loaded one.
     */
    V get(K key);

    /**
     * The loader that get uses for keys that are not cached.
     */
    Function<K, V> loadValue();
}
