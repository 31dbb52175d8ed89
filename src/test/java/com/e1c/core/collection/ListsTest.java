/*
 * Exercises the list, array, primitive-list and set helpers by building small collections,
 * changing them in place and comparing the results with JDK lists, arrays and sets.
 */
package com.e1c.core.collection;

import com.e1c.base.collection.IReadList;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class ListsTest {

    @Test
    void listsArraysPrimitiveListsAndSets() {
        LineList<Integer> l = LineList.of(1, 2, 3, 4, 5);
        // filter keeps the items that match and returns how many it dropped: of the five items
        // only 2 and 4 stay, so 3 are removed.
        assertEquals(3, l.filter(x -> x % 2 == 0));
        assertEquals(List.of(2, 4), l);
        assertEquals(3, LineList.sum(List.of("a", "bb"), s -> s.length()));
        // filled(1, 2) gives [1, 2], and add returns the list itself, so the call chains to [1, 2,
        // 3].
        assertArrayEquals(new int[]{1, 2, 3}, IntList.filled(1, 2).add(3).getCopy());
        // The int sum wraps on overflow: two Integer.MAX_VALUE values add up to -2, not
        // 4294967294.
        assertEquals(-2, ArrayTools.intSum(new int[]{Integer.MAX_VALUE, Integer.MAX_VALUE}));
        assertEquals(Set.of(1, 3), SetTools.remove(SetTools.newSet(1, 2, 3), 2));
    }

    @Test
    void lineListRules() {
        LineList<Integer> l = LineList.of(1, 2, 3, 4, 5);
        // A predicate that keeps everything removes nothing, so the count is 0 and the list stays
        // at five items.
        assertEquals(0, l.filter(x -> true));
        // Five items are cut to the first three, which leaves 1, 2, 3.
        assertEquals(3, l.shrinkTo(3));
        assertEquals(List.of(1, 2, 3), l);
        assertEquals(1, l.first());
        assertEquals(3, l.last());
        assertThrows(IndexOutOfBoundsException.class, l::single);
        assertEquals(7, new LineList<Integer>().lastOrDefault(7));
        // The second argument is a length clipped to the list: starting at 1 with 10 requested,
        // only the items 2 and 3 remain.
        IReadList<Integer> sub = l.subList(1L, 10L);
        assertEquals(2, sub.knownSize());
        assertEquals(2, sub.first());
        // Counting from index 0 stops at the first failing item: 1 and 2 pass and 5 stops it,
        // giving 2.
        assertEquals(2, LineList.countWhile(List.of(1, 2, 5), 0, x -> x < 3));
        assertEquals(2, LineList.takeWhile(List.of(1, 2, 5), 0, x -> x < 3).knownSize());
        // Equality and hashing are expected to agree between a JDK list and an IReadList holding
        // the same items.
        assertTrue(LineList.equals(List.of(1, 2), (IReadList<Integer>) LineList.of(1, 2)));
        assertEquals(LineList.hashCode((Iterable<Integer>) List.of(1, 2)), LineList.hashCode((IReadList<Integer>) LineList.of(1, 2)));
        assertEquals(List.of("1", "2"), LineList.copy(new Integer[]{1, 2}, x -> "" + x));
    }

    @Test
    void arraysAndPrimitiveLists() {
        assertEquals(2L * Integer.MAX_VALUE, ArrayTools.longSum(new int[]{Integer.MAX_VALUE, Integer.MAX_VALUE}));
        assertArrayEquals(new int[]{1, 2, 3}, ArrayTools.concat(1, new int[]{2, 3}));
        assertArrayEquals(new String[]{"a", "b"}, ArrayTools.concat("a", "b"));
        assertEquals("bb", ArrayTools.firstValueOf(new String[]{"a", "bb"}, s -> s.length() == 2));
        assertEquals(-1, ArrayTools.firstIndexOf(new String[]{"a"}, s -> s.isEmpty()));
        IntList ints = new IntList(1);
        ints.addAll(new int[]{5, 6, 7}, 1, 2);
        assertEquals(2, ints.size());
        assertEquals(7, ints.get(1));
        assertEquals(IntList.filled(6, 7), ints);
        assertTrue(new java.util.HashSet<>(List.of(IntList.filled(6, 7))).contains(ints));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> ints.get(2));
        NakedList<String> naked = new NakedList<>(new String[1], 0);
        naked.add("a");
        naked.add("b");
        assertEquals(2, naked.size());
        assertEquals("b", naked.last());
        assertEquals(Set.of(1, 2), SetTools.newSet(ReadList.of(1, 2, 2)));
        assertEquals(Set.of(1), SetTools.copy(ReadSet.of(1)));
    }
}
