package com.e1c.base.collection;

import com.e1c.base.KeyValue;

/**
 * One bucket of a hash map: the entries whose keys fall into it.
 */
public interface IMapBucket<TKey, TValue> {
    /**
     * Takes the key's hash with the key; put and remove must get the same hash for that key.
     */
    KeyValue<TKey, TValue> getKeyValue(int keyHash, TKey key);

    /**
     * @return the previous value of the key, or null.
     */
    TValue put(int keyHash, TKey key, TValue value);

    /**
     * @return the removed entry, or null.
     */
    KeyValue<TKey, TValue> remove(int keyHash, TKey key);
}
