package com.e1c.base.collection;

import java.util.Map;

/**
 * A read-only map.
 */
public interface IReadMap<K, V> extends ICollection {
    V get(K key);

    /**
     * Same name as IKnownSize.knownSize, but this interface does not extend it.
     */
    int knownSize();

    IReadSet<K> keySet();

    /**
     * Puts every entry into the given map.
     *
     * @return the given map.
     */
    Map<K, V> copyTo(Map<K, V> to);
}
