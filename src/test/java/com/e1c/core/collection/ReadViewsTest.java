/*
 * Verifies that read-only list, mapped-list, set and map views clip their ranges, read through to
 * the source they wrap, and give copies, key sets, values and enumerations of their items.
 */
package com.e1c.core.collection;

import com.e1c.base.collection.IReadMap;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class ReadViewsTest {

    @Test
    void readOnlyViews() {
        // The second subList argument is a count clipped to the list: from 1 with 5 requested on
        // three items, two remain.
        assertEquals(2, ReadList.of(1, 2, 3).subList(1, 5).knownSize());
        // The mapping is applied on access, so the last item is 2 * 2 = 4.
        assertEquals(4, MappedReadList.of(new Integer[]{1, 2}, x -> x * 2).last());
        assertEquals(2, ReadSet.of(1, 2, 2).knownSize());
    }

    @Test
    void viewsReadThroughTheirSource() {
        List<Integer> source = new ArrayList<>(List.of(1, 2));
        com.e1c.base.collection.IReadList<Integer> view = ReadList.of(source);
        source.add(3);
        // The view wraps the source without copying it, so an item added later shows up in its
        // size.
        assertEquals(3, view.knownSize());
        // A negative start is clipped too: -2 with a count of 5 covers -2 to 2, which is clipped
        // to 0 to 2, giving three items.
        assertEquals(3, ReadList.of(1, 2, 3, 4).subList(-2, 5).knownSize());
        assertTrue(ReadList.empty().isEmpty());
        int[] calls = {0};
        MappedReadList<Integer, Integer> mapped = MappedReadList.of(new Integer[]{1, 2}, x -> { calls[0]++; return x; });
        mapped.get(0);
        mapped.get(0);
        // Each get calls the mapper again, so two reads of the same index cost two calls.
        assertEquals(2, calls[0]);
        assertEquals(List.of(2), LineList.copy(mapped.subList(1, 1).getEnumeration()));

        ReadSet<String> set = ReadSet.of("a", "b");
        assertTrue(set.containsAll(List.of("a")));
        // findFirst returns the first candidate that the set contains: "x" is absent and "b" is
        // present.
        assertEquals("b", set.findFirst(List.of("x", "b")));
        ReadMap<String, Integer> map = ReadMap.of(Map.of("k", 1));
        assertEquals(1, map.get("k"));
        assertTrue(map.keySet().contains("k"));
        assertEquals(Map.of("k", 1), map.copyTo(new HashMap<>()));
        assertEquals(List.of(1), LineList.copy(map.values()));
        assertEquals("k", map.getEnumeration().nextElement().getKey());
        MapSeldomPut<String, Integer> seldom = new MapSeldomPut<>();
        seldom.put("a", 1);
        IReadMap<String, Integer> read = seldom.getReadMap();
        assertEquals(1, read.get("a"));
    }
}
