/*
 * Tests the En enumeration helpers and the wrappers built on them. It covers sources such as
 * ranges, suppliers, arrays and collections; combinators such as concat, map and batching; and the
 * size, skip and minimum properties that KnownSize and EnumerationProps find on the results. Most
 * results are read with LineList.copy and compared with lists.
 */
package com.e1c.core.collection;

import com.e1c.base.collection.ICanSkip;
import com.e1c.base.collection.ILineList;
import com.e1c.base.collection.IKnownSize;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class EnTest {

    @Test
    void makeCombineAndQueryEnumerations() throws Exception {
        // With start 2, step 3 and 4 items, the range gives 2, 5, 8, 11.
        assertEquals(List.of(2, 5, 8, 11), LineList.copy(En.fromRange(2, 3, 4)));
        // Starting at 1, with 5 items each doubling the last, this gives 1, 2, 4, 8, 16.
        assertEquals(List.of(1L, 2L, 4L, 8L, 16L), LineList.copy(En.fromSupplier(1L, 5L, x -> x * 2)));
        Enumeration<Long> e = En.fromRange(5L, 3L);
        assertTrue(((ICanSkip) e).skip(4));
        // This range starts at 5 with step 3 and no end; skipping 4 items (5, 8, 11, 14) leaves 17
        // next.
        assertEquals(17L, e.nextElement());
        assertEquals(3, KnownSize.getKnownSize(new String[3]));
        java.util.function.Supplier<Integer> s = En.toSyncSupplier(En.fromArray(1, 2));
        assertEquals(1, s.get());
        assertEquals(2, s.get());
        // Once the source is exhausted, the supplier returns null.
        assertNull(s.get());
    }

    @Test
    void sourcesAndCombinators() {
        assertEquals(List.of('a', 'b'), LineList.copy(En.fromChars("ab")));
        assertEquals(List.of(1, 2, 3), LineList.copy(En.concat(En.fromArray(1), En.fromList(List.of(2, 3)))));
        assertEquals(List.of("1", "2"), LineList.copy(En.map(En.fromArray(1, 2), x -> "" + x)));
        assertEquals(List.of(1, 2), LineList.copy(En.fromIter(List.of(1, 2))));
        assertEquals(List.of(1, 2), LineList.copy(En.fromReadList(ReadList.of(1, 2))));
        assertEquals(Set.of(3), En.toSet(En.fromSet(Set.of(3))));
        assertEquals(List.of((Object) 1, 2), LineList.copy(En.fromUnknownArray(new int[]{1, 2})));
        assertTrue(En.contains(En.fromArray("a", "b"), "b"));
        // The result is false because 2 fails x < 2.
        assertFalse(En.isAllTrue(En.fromArray(1, 2), x -> x < 2));
        assertEquals(List.of(1, 2), En.addAll(new ArrayList<Integer>(), En.fromArray(1, 2)));
        List<ILineList<Integer>> batches = LineList.copy(En.splitToBatches(En.fromArray(1, 2, 3), 2));
        assertEquals(List.of(List.of(1, 2), List.of(3)), batches);
        List<Integer> seen = new ArrayList<>();
        En.forEach(En.fromArray(4, 5), (x, i) -> { seen.add(x * 10 + i); });
        // The action also receives the index: 4*10+0 = 40 and 5*10+1 = 51.
        assertEquals(List.of(40, 51), seen);
        assertEquals(1, En.toIter(En.fromArray(1)).next());
        assertEquals(3, LineList.copy(En.randomNumbers(7L, 9L, 3)).size());
        assertEquals(List.of(1, 2), LineList.copy(En.toCloseable(En.fromArray(1, 2), new Object())));
        assertEquals(List.of("x"), LineList.copy(En.<Object, String>cast(En.fromArray((Object) "x"))));
    }

    @Test
    void sizesAndSkipsAcrossWrappers() throws Exception {
        // Skipping 3 and taking 5 of 1..10 leaves 4..8 with known size 5; skipping 2 more leaves
        // 6, 7, 8.
        Enumeration<Integer> window = new EnumSkipTake<>(En.fromList(List.of(1, 2, 3, 4, 5, 6, 7, 8, 9, 10)), 3, 5);
        assertEquals(5, KnownSize.getKnownSize(window));
        ICanSkip skip = EnumerationProps.<Integer>of(window).asCanSkip();
        assertNotNull(skip);
        assertTrue(skip.skip(2));
        assertEquals(List.of(6, 7, 8), LineList.copy(window));

        Enumeration<Long> joined = En.concat(En.fromRange(100L, 1L), En.fromArray(1L, 2L));
        // A concat that starts with an endless range has no known size, so the copy is limited to
        // 5 items.
        assertNull(EnumerationProps.of(joined).asKnownSize());
        assertEquals(List.of(100L, 101L, 102L, 103L, 104L), LineList.copy(joined, 5));
        IKnownSize three = EnumerationProps.of(En.concat(En.fromArray(1, 2), En.fromArray(3))).asKnownSize();
        assertEquals(3, three.knownSize());
        // A supplier source with no count is reported as infinite.
        assertTrue(EnumerationProps.isInfinityItems(En.fromSupplier(1, x -> x)));
        Enumeration<Integer> down = En.fromRange(0, -1);
        // A range with a negative step counts down, so it reports no known minimum.
        assertNull(EnumerationProps.of(down).asKnownMin());
        // A count of 0 gives an empty enumeration.
        assertEquals(0, LineList.copy(En.fromRange(1L, 1L, 0L)).size());
        // toSet drops the duplicate 1.
        assertEquals(new HashSet<>(List.of(1)), En.toSet(En.fromArray(1, 1)));
    }
}
