/*
 * Checks bucket index arithmetic, copy-on-write and fixed-bucket maps, map diff and merge helpers,
 * the map builder, case-insensitive hashing and lookup of a class key by a derived class.
 */
package com.e1c.core.collection;

import com.e1c.base.KeyValue;
import com.e1c.core.ClassTools;
import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class MapsTest {

    @Test
    void mapsBucketsAndHashing() {
        // The index is a non-negative remainder: -7 = -2 * 5 + 3 gives 3, where Java's % operator
        // would give -2.
        assertEquals(3, BucketIndex.Mod.getIndex(5, -7));
        Map<String, Integer> orig = new HashMap<>(Map.of("a", 1));
        // Writes go to the copy in result, so the map passed in keeps only "a".
        MapCopyOnWrite<String, Integer> cow = MapCopyOnWrite.of(orig);
        cow.put("k", 2);
        assertEquals(Map.of("a", 1), orig);
        assertEquals(2, cow.result.get("k"));
        // Only right-side entries whose key or value differs from the left are kept: "a1" matches,
        // so only "b2" -> 8 is returned.
        assertEquals(Map.of("b2", 8), MapTools.diffRight(Map.of("a1", 9, "a2", 8), Map.of("a1", 9, "b2", 8)));
        assertEquals("ABC".hashCode(), HashTools.hashCodeIgnoreCase("AbC"));
        Map<Class<?>, String> byClass = new LinkedHashMap<>();
        byClass.put(Number.class, "n");
        byClass.put(Comparable.class, "c");
        // Integer extends Number and implements Comparable, and the match expected here is the
        // Comparable entry, even though Number was inserted first.
        KeyValue<Class<?>, String> found = ClassTools.findEntryByDerivedClassKey(byClass, Integer.class);
        assertEquals(Comparable.class, found.key);
        assertEquals("c", found.value);
    }

    @Test
    void bucketsMapsAndBuilders() {
        FixedBucketsMap<String, Integer> fixed = new FixedBucketsMap<>(4);
        assertNull(fixed.put("a", 1));
        assertEquals(1, fixed.put("a", 2));
        assertEquals(2, fixed.get("a"));
        assertEquals(2, fixed.remove("a"));
        assertNull(fixed.get("a"));
        MapBucketAsHashMap<String, Integer> bucket = new MapBucketAsHashMap<>();
        bucket.put(0, "x", 1);
        KeyValue<String, Integer> kv = bucket.getKeyValue(0, "x");
        // The KeyValue fetched earlier shows the new value, so a second put on the same key
        // updates that entry in place.
        bucket.put(0, "x", 5);
        assertEquals(5, kv.value);
        for (int hash : new int[]{-1, 0, 17, Integer.MIN_VALUE}) {
            // Each hash, including negative ones and Integer.MIN_VALUE, has to land in 0 to 15.
            int i = BucketIndex.HashIndex.getIndex(16, hash);
            assertTrue(i >= 0 && i < 16);
        }
        // 17 in 16 buckets gives index 1.
        assertEquals(1, BucketIndex.HashIndex.getIndex(16, 17));
        int size = BucketIndex.Order.getMaxBucketSize(4);
        // Order indexes follow the signed order of the hash: MIN, -1, 0 and MAX fall into buckets
        // 0 to 3 in that order.
        int[] inOrder = {BucketIndex.Order.getIndex(Integer.MIN_VALUE, size), BucketIndex.Order.getIndex(-1, size),
                BucketIndex.Order.getIndex(0, size), BucketIndex.Order.getIndex(Integer.MAX_VALUE, size)};
        assertArrayEquals(new int[]{0, 1, 2, 3}, inOrder);
        Map<String, Integer> built = new HashMap<>();
        new MapBuilder<>(built).put("a", 1).put("b", 2);
        assertEquals(Map.of("a", 1, "b", 2), built);
        Map<String, Integer> first = new HashMap<>(Map.of("a", 1));
        // Keys already present keep their value (a stays 1), and only absent keys such as b are
        // added.
        assertEquals(Map.of("a", 1, "b", 2), MapTools.mergeAbsent(false, first, Map.of("a", 9, "b", 2)));
        assertEquals(List.of(Map.entry("a", 1)), MapTools.removeAll(new HashMap<>(Map.of("a", 1))));
        MapCopyOnWrite<String, Integer> same = MapCopyOnWrite.of(first);
        assertEquals(1, same.putIfAbsent("a", 3));
        // putIfAbsent on an existing key returns the current value and leaves changes false, so no
        // copy is made.
        assertFalse(same.changes);
    }
}
