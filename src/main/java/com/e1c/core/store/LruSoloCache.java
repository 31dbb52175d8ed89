/*
 * Wraps the two-tier cache with one loader function fixed at construction, so every get returns
 * the cached value or loads and stores it once per key.
 */
package com.e1c.core.store;

import com.e1c.base.funcs.Function;
import com.e1c.base.store.ISoloLruCache;
import com.e1c.meta.Threadsafe;

import java.util.Objects;

@Threadsafe
public class LruSoloCache<K, V> extends LruBaseCache<K, V> implements ISoloLruCache<K, V> {
    protected final Function<K, V> loadValue;

    public LruSoloCache(int maxCacheSize, Function<K, V> loadValue, float recycleRate, int minReuseCount) {
        super(maxCacheSize, recycleRate, minReuseCount);
        // The loader must be non-null because get passes it to computeIfAbsent on every miss.
        this.loadValue = Objects.requireNonNull(loadValue);
    }

    public LruSoloCache(int maxCacheSize, Function<K, V> loadValue) {
        // Uses a 10% recycle tier and minReuseCount 1.
        this(maxCacheSize, loadValue, 0.1f, 1);
    }

    @Override
    public Function<K, V> loadValue() {
        return loadValue;
    }

    @Override
    public V get(K key) {
        return computeIfAbsent(key, loadValue);
    }
}
