package com.e1c.base;

import java.util.Map;
import java.util.Objects;

/**
 * A key with its value; the value may be changed in place.
 */
public class KeyValue<K, V> implements IKeyValue<K, V>, Map.Entry<K, V> {
    /**
     * Final, so only the value changes, directly or through setValue.
     */
    public final K key;
    public V value;

    public KeyValue(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public static <K, V> KeyValue<K, V> of(K key, V value) {
        return new KeyValue<>(key, value);
    }

    /**
     * @return a copy of the entry's key and value.
     */
    public static <K, V> KeyValue<K, V> of(Map.Entry<K, V> entry) {
        // Takes the key and value as they are now; later setValue on either entry is not shared.
        return new KeyValue<>(entry.getKey(), entry.getValue());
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
    public V setValue(V value) {
        V old = this.value;
        this.value = value;
        return old;
    }

    /**
     * Equal to any map entry with an equal key and value, as {@link Map.Entry#equals} defines.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Map.Entry)) return false;
        Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
        // Compares by content with any Map.Entry, so it matches entries of other map types.
        return Objects.equals(key, e.getKey()) && Objects.equals(value, e.getValue());
    }

    @Override
    public int hashCode() {
        // Same XOR as Map.Entry.hashCode; e.g. key hash 5, value hash 3 gives 6. Changing the
        // value changes the hash, so do not change it inside a hash set.
        return Objects.hashCode(key) ^ Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
