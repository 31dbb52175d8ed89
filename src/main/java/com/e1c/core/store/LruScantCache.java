/*
 * Wraps the two-tier cache in a read-only lookup that never loads values, so only entries filled
 * elsewhere are returned.
 */
package com.e1c.core.store;

import com.e1c.base.store.IScantLruCache;
import com.e1c.meta.Threadsafe;

@Threadsafe
public class LruScantCache<K, V> extends LruBaseCache<K, V> implements IScantLruCache<K, V> {
    public LruScantCache(int maxCacheSize, float recycleRate, int minReuseCount) {
        super(maxCacheSize, recycleRate, minReuseCount);
    }

    public LruScantCache(int maxCacheSize) {
        // Uses a 10% recycle tier and minReuseCount 1.
        this(maxCacheSize, 0.1f, 1);
    }

    @Override
    public V get(K key) {
        // Returns null on a miss without adding an entry; a hit counts as reuse even if its value
        // is null.
        LruBaseCache.CacheEntry<K, V> entry = getExisting(key);
        if (entry == null) return null;
        return entry.value;
    }
}
