/*
 * Stores key/value pairs in a plain HashMap keyed by the key itself, so lookups rely on the key's
 * own equals and hashCode, and the keyHash argument of every method is ignored.
 */
package com.e1c.core.collection;

import com.e1c.base.KeyValue;
import com.e1c.base.collection.IMapBucket;

import java.util.HashMap;
import java.util.Map;

/**
 * Хранилище коллекции на основе HashMap; переданный хэш ключа не используется.
 */
public class MapBucketAsHashMap<TKey, TValue> implements IMapBucket<TKey, TValue> {

	Map<TKey, KeyValue<TKey, TValue>> map = new HashMap<>();

	@Override
	public KeyValue<TKey, TValue> getKeyValue(int keyHash, TKey key) {
		return map.get(key);
	}

	@Override
	public TValue put(int keyHash, TKey key, TValue value) {
		// An existing pair is updated in place rather than replaced, so a KeyValue obtained
		// earlier from getKeyValue sees the new value; null is returned for a new key.
		KeyValue<TKey, TValue> kv = map.get(key);
		if (kv == null) {
			map.put(key, KeyValue.of(key, value));
			return null;
		}

		TValue prev = kv.value;
		kv.value = value;
		return prev;
	}

	@Override
	public KeyValue<TKey, TValue> remove(int keyHash, TKey key) {
		return map.remove(key);
	}


}
