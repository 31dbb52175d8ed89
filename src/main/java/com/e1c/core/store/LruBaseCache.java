/*
 * Implements a thread-safe two-tier LRU cache that keeps frequently reused entries around longer.
 * The main tier is an access-ordered map; when it overflows, its eldest entry is either dropped
 * or, if it was reused at least minReuseCount times, moved into a smaller recycle tier kept in
 * insertion order. A lookup that hits the recycle tier moves the entry back into the main tier.
 * Every map operation and counter update runs under one shared lock, but values are loaded outside
 * it, under each entry's own monitor. Subclasses choose the lookup style through getOrCreate or
 * getExisting.
 */
package com.e1c.core.store;

import com.e1c.base.IKey;
import com.e1c.base.IKeyValue;
import com.e1c.base.collection.ILineList;
import com.e1c.base.concurrent.ILock;
import com.e1c.base.funcs.Function;
import com.e1c.base.funcs.Predicate;
import com.e1c.base.store.IBaseLruCache;
import com.e1c.base.store.ICacheEntry;
import com.e1c.base.store.ICacheStats;
import com.e1c.core.collection.En;
import com.e1c.core.collection.LineList;
import com.e1c.core.concurrent.Locker;
import com.e1c.core.exception.ErrorTools;
import com.e1c.meta.Dto;
import com.e1c.meta.Threadsafe;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

@Threadsafe
public abstract class LruBaseCache<K, V> implements IBaseLruCache<K, V>, ICacheStats {
    protected final ILock lock;
    protected final MainCache<K, V> cache;
    protected final RecycleCache<K, V> recycle;

    protected long recycleCount = 0;
    protected long reuseCount = 0;
    protected long totalCount = 0;

    /**
     * maxCacheSize is split between the two tiers. For example, 100 with rate 0.1 gives a recycle
     * tier of 10 and a main tier of 90.
     */
    public LruBaseCache(int maxCacheSize, float recycleRate, int minReuseCount) {
        if (maxCacheSize < 16) throw new IllegalArgumentException("maxCacheSize must be >= 16. Current=" + maxCacheSize);
        if (recycleRate < 0.1 || recycleRate > 0.5)
            throw new IllegalArgumentException("recycleRate must be in range [0.1, 0.5]. Current=" + recycleRate);
        if (minReuseCount <= 0) throw new IllegalArgumentException("minReuseCount must be > 0. Current=" + minReuseCount);

        this.lock = new Locker(new ReentrantLock());
        int recycleSize = (int) (maxCacheSize * recycleRate);
        int cacheSize = maxCacheSize - recycleSize;

        this.recycle = new RecycleCache<>(recycleSize);
        // The recycle tier is created first because the main tier pushes its overflow into it.
        this.cache = new MainCache<>(cacheSize, minReuseCount, recycle);
    }

    public V lruValue() {
        ICacheEntry<K, V> e = lruEntry();
        return e == null ? null : e.getValue();
    }

    public K lruKey() {
        ICacheEntry<K, V> e = lruEntry();
        return e == null ? null : e.getKey();
    }

    public ICacheEntry<K, V> lruEntry() {
        lock.lock();
        try {
            // The recycle tier is consulted first because its entries have already been pushed out
            // of the main tier; the main tier is used only when the recycle tier is empty.
            LinkedHashMap<K, CacheEntry<K, V>> map = recycle.size() > 0 ? recycle : cache;
            Iterator<Map.Entry<K, CacheEntry<K, V>>> iter = map.entrySet().iterator();
            if (!iter.hasNext()) return null;
            return iter.next().getValue();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public List<ICacheEntry<K, V>> lruEntries(int count, List<ICacheEntry<K, V>> list) {
        lock.lock();
        try {
            if (list == null)
                list = new LineList<>(Math.min(cache.size(), count));

            // Recycle entries are listed before main entries, and the remaining count carries
            // over, so the list runs from least to most recently used.
            count = addToList(recycle, list, count);
            count = addToList(cache, list, count);

            return list;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Copies up to count entries in iteration order and returns how many are still wanted.
     */
    protected int addToList(LinkedHashMap<K, CacheEntry<K, V>> from, List<ICacheEntry<K, V>> list, int count) {
        Iterator<Map.Entry<K, CacheEntry<K, V>>> iter = from.entrySet().iterator();
        while (count > 0 && iter.hasNext()) {
            CacheEntry<K, V> e = iter.next().getValue();
            list.add(e);
            count--;
        }
        return count;
    }

    @Override
    public ILineList<ICacheEntry<K, V>> lruEntries(int count) {
        ILineList<ICacheEntry<K, V>> list = new LineList<>(count);
        lruEntries(count, list);
        return list;
    }

    @Override
    public int evictLruEntries(int count, List<ICacheEntry<K, V>> evicted) {
        // Entries are evicted in batches of at most 32 so each lock hold stays short. For example,
        // a count of 70 runs batches of 32, 32 and 6.
        int batchSize = 32;
        ILineList<ICacheEntry<K, V>> list = new LineList<>(batchSize);
        int removed = 0;
        while (count > 0) {
            int want = Math.min(batchSize, count);
            lruEntries(want, list);
            evict(En.map(list.getEnumeration(), IKey::getKey));
            if (evicted != null) evicted.addAll(list);
            removed += list.size();
            count -= list.size();
            // A short batch means both tiers have run out of entries, so the loop stops.
            if (list.size() < want) break;
            list.clear();
        }
        return removed;
    }

    @Override
    public ILineList<ICacheEntry<K, V>> evictLruEntries(int count) {
        ILineList<ICacheEntry<K, V>> list = new LineList<>(count);
        evictLruEntries(count, list);
        return list;
    }

    @Override
    public ILineList<ICacheEntry<K, V>> evictLruEntriesIf(int count,
                                                          ILineList<ICacheEntry<K, V>> evicted,
                                                          Predicate<ICacheEntry<K, V>> evict) {
        // Reads count least recently used entries, narrows them with the predicate through filter,
        // then evicts the keys that remain and returns that list.
        if (evicted == null) evicted = new LineList<>(count);
        lruEntries(count, evicted);
        evicted.filter(evict);
        evict(En.map(evicted.getEnumeration(), IKey::getKey));
        return evicted;
    }

    @Override
    public ILineList<ICacheEntry<K, V>> evictLruEntriesIf(int count,
                                                          Predicate<ICacheEntry<K, V>> evict) {
        return evictLruEntriesIf(count, null, evict);
    }

    public boolean contains(K key) {
        lock.lock();
        try {
            return cache.containsKey(key) || recycle.containsKey(key);
        } finally {
            lock.unlock();
        }
    }

    public void evict(K key) {
        lock.lock();
        try {
            // A key lives in at most one tier. When the recycle tier is empty the lookup there is
            // skipped; otherwise the recycle tier is tried first and the main tier only if nothing
            // was removed.
            if (recycle.size() == 0) cache.remove(key);
            else if (recycle.remove(key) == null) cache.remove(key);
        } finally {
            lock.unlock();
        }
    }

    public void evict(Enumeration<K> keys) {
        lock.lock();
        try {
            while (keys.hasMoreElements()) {
                K key = keys.nextElement();
                if (recycle.size() == 0) cache.remove(key);
                else if (recycle.remove(key) == null) cache.remove(key);
            }
        } finally {
            lock.unlock();
        }
    }

    public void clear() {
        lock.lock();
        try {
            cache.clear();
            recycle.clear();
        } finally {
            lock.unlock();
        }
    }

    public long size() {
        lock.lock();
        try {
            return (long) cache.size() + recycle.size();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Every call counts toward totalCount. A miss creates an entry with a null value so the caller
     * can load it; a recycle hit is moved back into the main tier and counted in recycleCount.
     * Only entries that already hold a value count as reuse.
     */
    protected CacheEntry<K, V> getOrCreate(K key) {
        lock.lock();
        try {
            totalCount++;

            CacheEntry<K, V> entry = cache.get(key);
            if (entry == null) {
                entry = recycle.remove(key);
                if (entry == null) entry = new CacheEntry<>(key, null);
                else recycleCount++;
                // This put can trigger MainCache.removeEldestEntry and push the eldest entry out
                // or into the recycle tier.
                cache.put(key, entry);
            }
            if (entry.value != null) {
                entry.reuseCount++;
                reuseCount++;
            }
            return entry;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Unlike getOrCreate, a miss returns null and adds nothing; any hit, whatever its value,
     * counts as reuse.
     */
    protected CacheEntry<K, V> getExisting(K key) {
        lock.lock();
        try {
            totalCount++;

            CacheEntry<K, V> entry = cache.get(key);
            if (entry == null) {
                entry = recycle.remove(key);
                if (entry != null) cache.put(key, entry);
            }
            if (entry == null) return null;

            entry.reuseCount++;
            reuseCount++;
            return entry;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public long reuseCount() {
        return reuseCount;
    }

    @Override
    public long totalCount() {
        return totalCount;
    }

    @Override
    public float ratio() {
        // With no lookups yet this is 0/0 in float arithmetic, which gives NaN.
        return (float) reuseCount / totalCount;
    }

    @Override
    public void reset() {
        // Under the lock that guards the counters' updates.
        lock.lock();
        try {
            recycleCount = 0;
            reuseCount = 0;
            totalCount = 0;
        } finally {
            lock.unlock();
        }
    }

    /**
     * The global lock covers only getOrCreate, so loads for different keys run in parallel.
     * Callers for the same key serialise on the entry and re-check its value, so it is loaded
     * once. A null result leaves the entry empty and the next call loads again; an exception
     * leaves it empty and is rethrown wrapped.
     */
    public V computeIfAbsent(K key, Function<K, V> loadValue) {
        CacheEntry<K, V> entry = getOrCreate(key);

        if (entry.value != null) return entry.value;

        synchronized (entry) {
            if (entry.value != null) return entry.value;
            try {
                //noinspection ConstantConditions
                entry.value = loadValue.apply(key);
            } catch (Exception e) {
                throw ErrorTools.smartWrap(e);
            }
        }

        return entry.value;
    }

    /**
     * The shared holder for a key; value is volatile so a value written inside the synchronized
     * load is seen by the unsynchronized check in computeIfAbsent.
     */
    @Dto
    protected static class CacheEntry<K, V> implements ICacheEntry<K, V> {
        public final K key;
        public volatile V value;
        /**
         * Per-entry reuse counter read by MainCache to decide whether an evicted entry is moved to
         * the recycle tier.
         */
        protected int reuseCount = 0;

        public CacheEntry(K key, V value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override
        public boolean equals(Object o) {
            // Equal to any key-value pair, not only a CacheEntry, when both key and value match.
            if (o instanceof IKeyValue) {
                IKeyValue e = (IKeyValue) o;
                return Objects.equals(this.key, e.getKey()) && Objects.equals(this.value, e.getValue());
            }
            return false;
        }
    }

    protected static class MainCache<K, V> extends LinkedHashMap<K, CacheEntry<K, V>> {
        protected final int maxSize;
        protected final int minReuseCount;
        protected final RecycleCache<K, V> recycle;

        public MainCache(int maxSize, int minReuseCount, RecycleCache<K, V> recycle) {
            // Passing true selects access order, so every get moves the entry to the tail and the
            // head is always the least recently used.
            super(maxSize / 4, 0.75f, true);
            this.maxSize = maxSize;
            this.minReuseCount = minReuseCount;
            this.recycle = recycle;
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<K, CacheEntry<K, V>> eldest) {
            if (size() <= maxSize) return false; // не превышен размер кэша
            // With minReuseCount 1, an entry read at least once with a value already present is
            // moved to the recycle tier; an entry that was only loaded is dropped.
            if (eldest.getValue().reuseCount >= minReuseCount) {
                // переносим в корзину с переиспользуемыми, и убираем из основного кэша
                recycle.put(eldest.getKey(), eldest.getValue());
                return true;
            }
            return true; // просто убираем
        }
    }

    protected static class RecycleCache<K, V> extends LinkedHashMap<K, CacheEntry<K, V>> {
        protected final int maxSize;

        public RecycleCache(int maxSize) {
            // Uses insertion order, so the head is the entry pushed out of the main tier earliest
            // and is dropped first once the size limit is passed.
            super(maxSize / 4);
            this.maxSize = maxSize;
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<K, CacheEntry<K, V>> eldest) {
            return size() > maxSize;
        }
    }
}
