/*
 * Lets a chain of map operations read from an origin map and defer copying until the first change.
 * result starts as origin, and the first mutating call runs copyOnWrite, which sets changes and
 * replaces result with copy(); after that, every call goes straight to the copy. With the default
 * copy, these methods never write to origin, and the two-argument of supplies a different copy
 * strategy.
 */
package com.e1c.core.collection;

import com.e1c.base.collection.ICollection;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Добавлеят поведение copy on write, но только для цепочки вызовов функций.
 * Объекты создаются и используются переданные в конструкор.
 * => Требуется создавать объект указанным способом:
 * var m = MapCopyOnWrite.of(m0);
 */
public class MapCopyOnWrite<K, V> implements ICollection {

    public final Map<K, V> origin;

    public Map<K, V> result;

    public boolean changes = false;

    public MapCopyOnWrite(Map<K, V> origin) {
        this.origin = Objects.requireNonNull(origin);
        this.result = this.origin;
    }

    public static <K, V> MapCopyOnWrite<K, V> of(Map<K, V> origin) {
        return new MapCopyOnWrite<>(origin);
    }

    public static <K, V> MapCopyOnWrite<K, V> of(Map<K, V> origin, Function<Map<K, V>, Map<K, V>> copy) {
        return new MapCopyOnWrite<K, V>(origin) {
            @Override
            public Map<K, V> copy() {
                return copy.apply(origin);
            }
        };
    }

    public final V get(K k) {
        return result.get(k);
    }

    public final V put(K k, V v) {
        if (!changes)
            copyOnWrite();

        return result.put(k, v);
    }

    public final V computeIfPresent(
        K key,
        BiFunction<? super K, ? super V, ? extends V> remappingFunction
    ) {
        if(changes)
            return result.computeIfPresent(key, remappingFunction);

        // Before any copy is made, an absent key and a null value in origin both return null
        // without copying. A remap that returns the same instance, compared by identity, also
        // avoids the copy.
        V oldValue = origin.get(key);
        if (oldValue == null)
            return null;

        V newValue = remappingFunction.apply(key, oldValue);
        if(newValue == oldValue)
            return oldValue;

        copyOnWrite();

        if (newValue != null)
            result.put(key, newValue);
        else
            result.remove(key);

        return newValue;
    }

    public final V putIfAbsent(K key, V value) {
        if(changes)
            return result.putIfAbsent(key, value);

        // A non-null origin value is returned as is. Otherwise the map is copied, and the put
        // returns the previous value, which is null unless the key mapped to null.
        V v = origin.get(key);
        if(v != null)
            return v;

        copyOnWrite();
        return result.put(key, value);
    }

    public final V computeIfAbsent(K key, Function<? super K, ? extends V> mappingFunction) {
        if(changes)
            return result.computeIfAbsent(key, mappingFunction);

        V v = origin.get(key);
        if(v != null)
            return v;

        // The mapping function runs against the uncopied state, and a null result leaves the map
        // uncopied.
        V newValue = mappingFunction.apply(key);
        if (newValue == null)
            return null;

        copyOnWrite();
        result.put(key, newValue);
        return newValue;
    }

    public final void copyOnWrite() {
        // Calling this again copies from origin once more and discards the changes already made to
        // result.
        changes = true;
        result = copy();
    }

    /**
     * The default copy is a HashMap snapshot of origin; the two-argument of overrides it.
     */
    public Map<K, V> copy() {
        return new HashMap<>(origin);
    }
}
