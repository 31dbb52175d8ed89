/*
 * Tests the two LRU caches. LruSoloCache computes missing values with a loader given at
 * construction. LruScantCache returns null on a miss and takes the computation per call through
 * computeIfAbsent. Both keep lookup and reuse counters and expose the least recently used entries
 * for inspection and eviction; reset zeroes the counters and clear removes the entries.
 */
package com.e1c.core.store;

import com.e1c.base.store.ICacheEntry;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.*;

class LruCacheTest {

    @Test
    void lruCachesWithRecycleAreaAndHitStatistics() {
        AtomicInteger loads = new AtomicInteger();
        // The loader counts its calls, so the test can tell a fresh load from a cached hit.
        LruSoloCache<String, Integer> solo = new LruSoloCache<>(16, s -> { loads.incrementAndGet(); return s.length(); });
        assertEquals(3, solo.get("abc"));
        assertEquals(3, solo.get("abc"));
        assertEquals(1, loads.get());
        // Two gets of "abc" count as two lookups and one reuse, matching the single load above.
        assertEquals(1, solo.reuseCount());
        assertEquals(2, solo.totalCount());
        for (int i = 0; i < 40; i++) {
            solo.get("k" + i);
        }
        // After 41 distinct keys the size is 16, the capacity given above, yet "abc" survives and
        // is still reported as the least recently used key.
        assertEquals(16, solo.size());
        assertTrue(solo.contains("abc"));
        assertEquals("abc", solo.lruKey());

        LruScantCache<String, String> scant = new LruScantCache<>(16);
        assertNull(scant.get("x"));
        assertEquals("X", scant.computeIfAbsent("x", k -> "X"));
        assertEquals("X", scant.get("x"));
        // A capacity of 15 is rejected, while 16 and 20 are accepted.
        assertThrows(IllegalArgumentException.class, () -> new LruScantCache<>(15));
    }

    @Test
    void evictionAndStatistics() {
        LruScantCache<Integer, String> cache = new LruScantCache<>(20);
        for (int i = 0; i < 5; i++) {
            int n = i;
            cache.computeIfAbsent(i, k -> "v" + n);
        }
        // Keys 0 to 4 were added in order and none was read again, so key 0 is the least recently
        // used.
        assertEquals(0, cache.lruKey());
        assertEquals("v0", cache.lruValue());
        List<ICacheEntry<Integer, String>> two = cache.lruEntries(2);
        assertEquals(List.of(0, 1), List.of(two.get(0).getKey(), two.get(1).getKey()));
        // Only the first 3 LRU entries (keys 0, 1, 2) are examined; the even ones, 0 and 2, are
        // evicted, so two entries come back and 1 stays.
        List<ICacheEntry<Integer, String>> evicted = cache.evictLruEntriesIf(3, e -> e.getKey() % 2 == 0);
        assertEquals(2, evicted.size());
        assertFalse(cache.contains(0));
        assertTrue(cache.contains(1));
        // Three entries remain; one LRU eviction and one eviction by key leave a single entry.
        assertEquals(1, cache.evictLruEntries(1).size());
        cache.evict(3);
        assertEquals(1, cache.size());
        cache.get(4);
        // The get adds a lookup after the entries were used, so the ratio is above zero.
        assertTrue(cache.ratio() > 0);
        cache.reset();
        assertEquals(0, cache.totalCount());
        cache.clear();
        assertEquals(0, cache.size());
        assertNull(cache.lruEntry());
        // The two extra constructor arguments are range-checked: 0.6 with 1 and 0.2 with 0 are
        // both rejected.
        assertThrows(IllegalArgumentException.class, () -> new LruScantCache<>(20, 0.6f, 1));
        assertThrows(IllegalArgumentException.class, () -> new LruScantCache<>(20, 0.2f, 0));
    }
}
