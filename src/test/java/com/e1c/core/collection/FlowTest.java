/*
 * Tests Flow pipelines, whose stages are lazy. A flow can be walked again, giving the same items
 * and reopening its sources on each walk. The tests cover filter, map, skip and take, append, the
 * zip variants, flatMap, batching, convert and init. list() reads a flow through
 * reduce().toList().
 */
package com.e1c.core.collection;

import com.e1c.base.collection.CloseableEnumerable;
import com.e1c.base.collection.Enumerable;
import com.e1c.base.collection.IFlow;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.*;

class FlowTest {

    static <T> List<T> list(IFlow<T> flow) {
        return flow.reduce().toList();
    }

    @Test
    void lazyReWalkablePipelines() {
        IFlow<Integer> odd10 = Flow.of(1, 2, 3, 4, 5).filter(x -> x % 2 == 1).map(x -> x * 10);
        assertEquals(List.of(10, 30, 50), list(odd10));
        assertEquals(List.of(10, 30, 50), list(odd10));
        // skipTake(2, 5) on 1..10 gives 3..7; then skipTake(3, 10) gives 6, 7.
        assertEquals(List.of(6, 7), list(Flow.of(1, 2, 3, 4, 5, 6, 7, 8, 9, 10).skipTake(2, 5).skipTake(3, 10)));
        assertEquals(List.of(1, 2, 3, 4, 5), list(Flow.of(1, 2).append(Flow.of(3), Flow.of(4, 5))));
        int[] opened = {0}, closed = {0};
        CloseableEnumerable<String> part = () -> { opened[0]++; return En.toCloseable(En.fromArray("p"), (AutoCloseable) () -> closed[0]++); };
        IFlow<String> parts = Flow.of(part).append(Flow.of(part), Flow.empty(), Flow.of("d"));
        assertEquals(List.of("p", "p", "d"), list(parts));
        assertEquals(List.of("p", "p", "d"), list(parts));
        // Two walks over two parts each give 4 openings, and each source is closed after it is
        // read.
        assertEquals(4, opened[0]);
        assertEquals(4, closed[0]);
        // skipWhile drops only the leading run, so the later 1 is kept.
        assertEquals(List.of(3, 1), list(Flow.of(1, 2, 3, 1).skipWhile(x -> x < 3)));
        // zipLong runs to the end of the longer side and passes null for the shorter one, giving
        // "nullc".
        assertEquals(List.of("1a", "2b", "nullc"), list(Flow.of(1, 2).zipLong(Flow.of("a", "b", "c"), (x, y) -> x + y)));
    }

    @Test
    void zipVariantsStopAtTheirSide() {
        Flow<Integer> left = Flow.of(1, 2);
        Flow<String> right = Flow.of("a", "b", "c");
        assertEquals(List.of("1a", "2b"), list(left.zipShort(right, (x, y) -> x + y)));
        assertEquals(List.of("1a", "2b"), list(left.zipLeft(right, (x, y) -> x + y)));
        assertEquals(List.of("1a", "2b", "nullc"), list(left.zipRight(right, (x, y) -> x + y)));
        // zipLeft follows the left side's length; when the right side runs out, null is passed for
        // it.
        assertEquals(List.of("a1", "b2", "cnull"), list(right.zipLeft(left, (x, y) -> x + y)));
        // a right side that is not a Flow is read through its reduce()
        IFlow<String> other = Flow.of("x", "y").map(s -> s);
        assertEquals(List.of("1x", "2y"), list(left.zipShort(other, (x, y) -> x + y)));
    }

    @Test
    void stagesKeepTheirRules() {
        assertEquals(List.of(), list(Flow.of(1, 2).skipWhile(x -> true)));
        assertEquals(List.of(1, 2), list(Flow.of(1, 2, 5, 1).takeWhile(x -> x < 3)));
        assertEquals(List.of(3, 4, 5), list(Flow.of(1, 2, 3, 4, 5).skip(2)));
        assertEquals(List.of(1, 2), list(Flow.of(1, 2, 3).take(2)));
        assertThrows(IllegalArgumentException.class, () -> Flow.of(1).skipTake(-1, 1));
        // Each n maps to the range 1..n, so 1, 2, 3 give 1, 1, 2, 1, 2, 3.
        assertEquals(List.of(1, 1, 2, 1, 2, 3), list(Flow.of(1, 2, 3).flatMap(n -> Flow.of((Enumerable<Integer>) () -> En.fromRange(1, 1, n)))));
        assertEquals(List.of(List.of(1, 2), List.of(3)), list(Flow.of(1, 2, 3).splitToBatches(2)));
        // convert reads two elements per output: 1+2 = 3 and 3+4 = 7.
        assertEquals(List.of(3, 7), list(Flow.of(1, 2, 3, 4).convert(en -> en.nextElement() + en.nextElement())));
        AtomicInteger opened = new AtomicInteger();
        IFlow<Integer> counted = Flow.of(1, 2).init(en -> opened.incrementAndGet());
        list(counted);
        list(counted);
        // init runs once per walk, so two walks count 2.
        assertEquals(2, opened.get());
        assertTrue(list(Flow.empty()).isEmpty());
        // an infinite source joined with a finite one ends at the take
        assertEquals(List.of(100L, 101L, 102L),
                list(Flow.of((Enumerable<Long>) () -> En.fromRange(100L, 1L)).append(Flow.of(1L, 2L)).take(3)));
    }
}
