/*
 * Exercises one-shot reductions over enumerations (sums, sets, maps, groupings, counts,
 * early-stopping iteration, min/max), and the single-item accessors on enumerations, lists, arrays
 * and iterables for empty, single and multiple items.
 */
package com.e1c.core.collection;

import com.e1c.base.MinMax;
import com.e1c.base.collection.Enumerable;
import com.e1c.base.collection.IReduce;
import com.e1c.base.exception.ObjectClosedException;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class ReduceTest {

    @Test
    void oneShotReductionsAndSingleItemAccess() {
        assertEquals(Map.of(1, List.of("a"), 2, List.of("bb", "cc")),
                Reduce.of(En.fromArray("a", "bb", "cc")).groupBy(String::length));
        Reduce<Integer> sum = Reduce.of(En.fromArray(1, 2, 3));
        // The sum starts from the seed 10 and adds 1 + 2 + 3, giving 16.
        assertEquals(16, sum.toSum(10, (a, x) -> a + x));
        // A Reduce can be consumed only once; a second terminal call on it throws
        // ObjectClosedException.
        assertThrows(ObjectClosedException.class, sum::toList);
        IllegalArgumentException noCmp = assertThrows(IllegalArgumentException.class,
                () -> Reduce.of(En.fromArray(new Object(), new Object())).toMinMax());
        assertEquals("Comparator not found.", noCmp.getMessage());
        assertEquals(3, OneEn.of(En.fromArray(1, 2, 3)).last());
        assertThrows(IndexOutOfBoundsException.class, () -> new OneArray<>(new Integer[]{1, 2}).single());
    }

    @Test
    void reductionsGiveTheirCollections() {
        assertEquals(Set.of(1, 2), Reduce.of(En.fromArray(1, 2, 2)).toSet());
        assertEquals(Map.of("a", 1, "bb", 2), Reduce.of(En.fromArray("a", "bb")).toMap(s -> s, String::length));
        assertEquals(Map.of(1, List.of('a'), 2, List.of('b')),
                Reduce.of(En.fromArray("a", "bb")).groupBy(String::length, s -> s.charAt(0)));
        assertEquals(Map.of("x", 1), Reduce.of(En.fromArray("x")).toConcurrentMap(s -> s, String::length));
        assertEquals(3, Reduce.of(En.fromArray(1, 2, 3)).count());
        assertEquals(3, Reduce.of(En.fromArray(1, 2, 3)).size());
        List<Integer> seen = new ArrayList<>();
        // Iteration continues while the callback returns true: after 1 it goes on, after 2 the
        // check 2 < 2 fails and it stops, so 3 and 4 are never seen.
        Reduce.of(En.fromArray(1, 2, 3, 4)).forEach(x -> { seen.add(x); return x < 2; });
        assertEquals(List.of(1, 2), seen);
        assertArrayEquals(new int[]{1, 2}, Reduce.of(En.fromArray(1, 2)).to(Reducers.intArray()));
        assertEquals(List.of(5), Reduce.of(En.fromArray(5)).to(Reducers.list()));
        assertEquals(7, Reduce.of(En.fromArray(7)).toOne().single());
        // An empty reduction yields a MinMax flagged as empty instead of throwing.
        assertTrue(Reduce.empty().toMinMax().isEmpty);
    }

    @Test
    void minMaxOfOrderedAndUnorderedInput() {
        MinMax<Integer> mm = Reduce.of(En.fromArray(3, 1, 2)).toMinMax(Integer::compare);
        assertEquals(1, mm.min);
        assertEquals(3, mm.max);
        // The range starts at 1 with step 1 over ten values; take(5) leaves 1 to 5.
        MinMax<Long> taken = Flow.of((Enumerable<Long>) () -> En.fromRange(1L, 1L, 10L)).take(5).reduce().toMinMax();
        assertEquals(1L, taken.min);
        assertEquals(5L, taken.max);
        MinMax<Long> filtered = Flow.of((Enumerable<Long>) () -> En.fromRange(1L, 1L, 10L)).filter(x -> x == 3).reduce().toMinMax();
        assertEquals(3L, filtered.min);
        assertEquals(3L, filtered.max);
        // The third range argument is a count, not an end: from 10 with step -2, three values give
        // 10, 8, 6, so the min is 6.
        MinMax<Long> down = Reduce.of(En.fromRange(10L, -2L, 3L)).toMinMax();
        assertEquals(6L, down.min);
        assertEquals(10L, down.max);
    }

    @Test
    void oneAccessorsOnEmptyAndSeveral() {
        assertEquals(9, OneEn.of(En.<Integer>empty()).firstOrDefault(9));
        // On an empty list the supplier supplies the fallback value 8.
        assertEquals(8, new OneList<>(List.<Integer>of()).lastOrCompute(() -> 8));
        assertThrows(IndexOutOfBoundsException.class, () -> new OneList<>(List.of()).first());
        assertEquals(1, new OneArray<>(new Integer[]{1, 2}).first());
        assertEquals(2, OneIter.of(List.of(1, 2)).last());
        IReduce<Integer> r = Reduce.of(En.fromArray(1, 2));
        // single fails with IndexOutOfBoundsException when there are two items.
        assertThrows(IndexOutOfBoundsException.class, () -> r.toOne().single());
    }
}
