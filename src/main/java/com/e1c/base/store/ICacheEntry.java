package com.e1c.base.store;

import com.e1c.base.IKeyValue;

/**
 * An entry of a cache.
 */
public interface ICacheEntry<K, V> extends IKeyValue<K, V> {
}
