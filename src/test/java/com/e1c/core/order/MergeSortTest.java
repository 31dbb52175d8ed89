/*
 * Checks MergeSort merging two already sorted inputs, either into a list or lazily as an iterable
 * that reports its size, along with the singleton comparators.
 */
package com.e1c.core.order;

import com.e1c.base.collection.IKnownSize;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class MergeSortTest {

    record Tagged(int key, String side) {
    }

    @Test
    void orderValuesAndMergeSortedSequences() {
        assertEquals(List.of(1, 2, 3, 3, 4, 5), MergeSort.sort(List.of(1, 3, 5), List.of(2, 3, 4), IntComparator.getInstance()));
        Iterable<Integer> lazy = MergeSort.lazySort(List.of(1, 3), List.of(2), IntComparator.getInstance());
        // The size is 2 + 1, known without iterating.
        assertEquals(3, ((IKnownSize) lazy).knownSize());
        assertTrue(TextIgnoreCaseComparator.getInstance().compare("a", "B") < 0);
    }

    @Test
    void tiesAndComparators() {
        Comparator<Tagged> byKey = Comparator.comparingInt(Tagged::key);
        List<Tagged> out = new ArrayList<>();
        MergeSort.sort(List.of(new Tagged(1, "L")), List.of(new Tagged(1, "R")), out, byKey);
        // On equal keys the element from the second input comes first.
        assertEquals("R", out.get(0).side());
        List<Integer> fromIterators = new ArrayList<>();
        MergeSort.sort(List.of(5).iterator(), List.of(1, 9).iterator(), fromIterators, IntComparator.getInstance());
        assertEquals(List.of(1, 5, 9), fromIterators);
        List<Integer> merged = new ArrayList<>();
        // An empty second input yields the first input unchanged.
        MergeSort.lazySort(List.of(2), List.<Integer>of(), IntComparator.getInstance()).forEach(merged::add);
        assertEquals(List.of(2), merged);
        // TextComparator is case-sensitive, so B sorts before a; the ignore-case comparator at 682
        // orders them the other way.
        assertTrue(TextComparator.getInstance().compare("B", "a") < 0);
        assertTrue(LongComparator.getInstance().compare(1L, 2L) < 0);
        assertTrue(DoubleComparator.getInstance().compare(2.0, 1.0) > 0);
        assertEquals(0, FloatComparator.getInstance().compare(1f, 1f));
    }
}
