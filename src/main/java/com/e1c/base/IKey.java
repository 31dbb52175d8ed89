package com.e1c.base;

/**
 * Something identified by a key.
 */
public interface IKey<K> {
    /**
     * KeyValue returns its stored key here, which may be null.
     */
    K getKey();
}
