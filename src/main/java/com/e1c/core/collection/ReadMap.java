/*
 * Wraps a java.util.Map as a read-only IReadMap, and both the constructor and of turn a null map
 * into an empty one. Lookups, sizes and the key set read the wrapped map directly. Values and
 * entries are exposed as enumerations that also report the map's full size.
 */
package com.e1c.core.collection;

import com.e1c.base.IKeyValue;
import com.e1c.base.KeyValue;
import com.e1c.base.collection.IKnownSize;
import com.e1c.base.collection.IReadMap;
import com.e1c.base.collection.IReadSet;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

public class ReadMap<K, V> implements IReadMap<K, V> {

    static final ReadMap EMPTY = new ReadMap(Collections.EMPTY_MAP);

    protected final Map<K, V> map;

    public ReadMap(Map<K, V> map) {
        this.map = (map==null ? Collections.emptyMap() : map);
    }

    /**
     * Returns the wrapped map itself, so changes made through it are visible in this ReadMap.
     */
    public Map<K, V> innerMap() { return map; }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <K, V> ReadMap<K,V> empty() { return (ReadMap<K,V>)EMPTY; }

    public static <K, V> ReadMap<K,V> of(Map<K,V> map) {
        if (map==null) return empty();
        return new ReadMap<>(map);
    }

    @Override public V get(K k) { return this.map.get(k); }

    @Override public int knownSize() {
        return this.map.size();
    }

    public long knownSizeLong() {
        return this.map.size();
    }

    @Override public IReadSet<K> keySet() {
        return new ReadSet<>(this.map.keySet());
    }
    public Enumeration<V> values() {
        // The local props class gives the value enumeration a known size taken from the map, so
        // consumers can presize without counting.
        class Props extends NullEnumerationProps<V> {
            IKnownSize knownSize = KnownSize.of(map);
            @Override public IKnownSize asKnownSize() { return knownSize; }
            Props() {}
        }
        return En.fromIter(map.values().iterator(), new Props());
    }

    /**
     * Puts every entry into the target, overwriting entries that have equal keys. A null target is
     * returned as null and nothing is copied.
     */
    public Map<K, V> copyTo(Map<K, V> to) {
        if (to!=null)
            map.forEach(to::put);
        return to;
    }

    public Enumeration<IKeyValue<K, V>> getEnumeration() {
        // Each entry is converted with KeyValue.of as it is read. The reported size is the whole
        // map's size, not the number of entries still left.
        class En implements Enumeration<IKeyValue<K, V>>, IKnownSize {
            Iterator<Map.Entry<K, V>> iter;
            En(Map<K, V> map) { iter = map.entrySet().iterator(); }
            @Override public boolean hasMoreElements() { return iter.hasNext(); }
            @Override public IKeyValue<K, V> nextElement() { return KeyValue.of(iter.next()); }
            @Override public int knownSize() { return ReadMap.this.map.size(); }
            @Override public long knownSizeLong() { return ReadMap.this.map.size(); }
        }
        return new En(this.map);
    }



}
