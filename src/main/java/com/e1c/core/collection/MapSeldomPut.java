/*
 * Holds a map that is created only on the first put. Until then getMap returns an immutable empty
 * map and getReadMap returns ReadMap.empty(); create supplies the HashMap that is used.
 */
package com.e1c.core.collection;

import com.e1c.base.collection.IReadMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class MapSeldomPut<K, V> {
    public Map<K, V> map = null;

    public Map<K, V> getMap() {
        return map != null ? map : Collections.emptyMap();
    }

    public IReadMap<K, V> getReadMap() {
        return map != null ? ReadMap.of(map) : ReadMap.empty();
    }

    public V put(K k, V v) {
        if (map == null)
            map = create();
        return map.put(k, v);
    }

    public Map<K, V> create() {
        return new HashMap<>();
    }
}
