/*
 * Static helpers that compare and combine maps and drain a map into a list. Each method reads its
 * arguments and returns a new map, the first map itself, or the removed entries.
 */
package com.e1c.core.collection;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiPredicate;

public class MapTools {

	// Слева key=a1:9 key=a2:8 key=b2:9 key=c1:7
	// Справа key=a1:9 key=b2:8 key=c2:9
	// Результаты:
	// key=b2:8 key=c2:9
	public static <K, V> Map<K, V> diffRight(Map<K, V> left, Map<K, V> right) {
		return diffRight(left, right, Objects::equals);
	}

	public static <K, V> Map<K, V> diffRight(Map<K, V> left, Map<K, V> right, BiPredicate<V, V> equals) {
		Map<K, V> diff = new HashMap<>();
		for (Map.Entry<K, V> entry : right.entrySet()) {
			K key = entry.getKey();
			V value = entry.getValue();
			V leftValue = left.get(key);
			// A right value is skipped only when the left has a non-null value for that key and
			// the predicate matches. A key that is absent on the left, or maps to null there, is
			// always kept, even when both values are null.
			if (leftValue != null && equals.test(leftValue, value))
				continue;
			diff.put(key, value);
		}
		return diff;
	}

	public static <K, V> Map<K, V> mergeAbsent(boolean needCopy, Map<K, V> first, Map<K, V> second) {
		Map<K, V> target = null;
		for (Map.Entry<K, V> entry : second.entrySet()) {
			K key = entry.getKey();
			if (first.containsKey(key)) {
				continue;
			}
			if (target == null)
				target = needCopy ? new HashMap<>(first) : first;
			target.put(key, entry.getValue());
		}
		return target == null ? first : target;
	}

	public static <K, V> Map<K, V> mergeAbsent(MapCopyOnWrite<K, V> first, Map<K, V> second) {
		for (Map.Entry<K, V> elem : second.entrySet()) {
			first.putIfAbsent(elem.getKey(), elem.getValue());
		}
		return first.result;
	}

	public static <K, V> LineList<Map.Entry<K, V>> removeAll(Map<K, V> map) {
		LineList<Map.Entry<K, V>> removed = new LineList<>(map.size());
		while (!map.isEmpty()) {
			int i = removed.size();
			// Each pass appends the map's current entries, then removes the keys of just those
			// appended entries. The outer loop repeats while the map still holds entries, so the
			// list can end up with more entries than the initial size hint.
			removed.addAll(map.entrySet());
			for (; i < removed.size(); i++) {
				Map.Entry<K, V> en = removed.get(i);
				map.remove(en.getKey());
			}
		}
		return removed;
	}

}
