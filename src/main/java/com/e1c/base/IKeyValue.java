package com.e1c.base;

/**
 * A key with its value.
 */
public interface IKeyValue<K, V> extends IKey<K> {
    /**
     * KeyValue returns the current value, which setValue may change later.
     */
    V getValue();
}
