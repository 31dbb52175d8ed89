package com.e1c.base.store;

import com.e1c.base.collection.ILineList;
import com.e1c.base.funcs.Function;
import com.e1c.base.funcs.Predicate;

import java.util.Enumeration;
import java.util.List;

/**
 * A cache that evicts the least recently used entries first.
 */
public interface IBaseLruCache<K, V> {
    V lruValue();

    K lruKey();

    ICacheEntry<K, V> lruEntry();

    /**
     * Adds up to count entries, least recently used first, to the list.
     *
     * @return the given list.
     */
    List<ICacheEntry<K, V>> lruEntries(int count, List<ICacheEntry<K, V>> list);

    /**
     * Like the overload above, but makes and returns a new list.
     */
    ILineList<ICacheEntry<K, V>> lruEntries(int count);

    /**
     * Evicts up to count least recently used entries and adds them to the list.
     *
     * @return the number of evicted entries.
     */
    int evictLruEntries(int count, List<ICacheEntry<K, V>> evicted);

    /**
     * Evicts up to count entries and returns them in a new list.
     */
    ILineList<ICacheEntry<K, V>> evictLruEntries(int count);

    /**
     * Evicts, of up to count least recently used entries, those that the predicate accepts.
     */
    ILineList<ICacheEntry<K, V>> evictLruEntriesIf(int count, ILineList<ICacheEntry<K, V>> evicted, Predicate<ICacheEntry<K, V>> evict);

    /**
     * Only entries the predicate accepts are evicted; the others stay cached.
     */
    ILineList<ICacheEntry<K, V>> evictLruEntriesIf(int count, Predicate<ICacheEntry<K, V>> evict);

    boolean contains(K key);

    void evict(K key);

    void evict(Enumeration<K> keys);

    void clear();

    /**
     * A long, so the count is not bound to the int range.
     */
    long size();

    /**
     * @return the cached value, or the value that loadValue gives, which is then cached.
     */
    V computeIfAbsent(K key, Function<K, V> loadValue);
}
