package com.e1c.core.collection;

import com.e1c.base.collection.IMapBuilder;
import com.e1c.meta.NotNull;

import java.util.Map;
import java.util.Objects;

/**
 * Построитель Map через цепочку вызовов put.
 * @param <K> тип ключей коллекции
 * @param <V> тип значений коллекции
 */
public class MapBuilder<K, V> implements IMapBuilder<K,V> {

    protected Map<K, V> map;

    public MapBuilder(@NotNull Map<K, V> map) {
	    // A null map is rejected at construction, so put never sees a null map.
	    this.map = Objects.requireNonNull(map);
    }

    public IMapBuilder<K, V> put(K k, V v) {
        map.put(k, v);
        // Returns this builder so puts can be chained.
        return this;
    }

}
