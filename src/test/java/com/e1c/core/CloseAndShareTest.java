/*
 * Tests the closing and sharing helpers: MayClose closing items and gathering failures, Lazy and
 * Singleton creating once and closing what they hold, and SharedRef and LazySharedRef counting
 * references and closing the value on the last release. Counter records how many times close ran,
 * and the assertions check those counts.
 */
package com.e1c.core;

import com.e1c.base.ISharedRef;
import com.e1c.base.MaybeNew;
import com.e1c.base.exception.AggregateException;
import com.e1c.base.exception.ObjectClosedException;
import org.junit.jupiter.api.Test;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.*;

class CloseAndShareTest {

    static class Counter implements Closeable {
        int closed;

        @Override
        public void close() {
            closed++;
        }
    }

    @Test
    void closeResourcesOnce() {
        Counter c1 = new Counter();
        // "str" and null are skipped, while c1 is closed at each of its two places, so the count
        // is 2 and duplicates are not merged.
        assertEquals(2, MayClose.closeItems(c1, "str", null, c1));
        assertEquals(2, c1.closed);

        Counter inner = new Counter();
        MayClose<Counter> mc = MayClose.of(inner);
        mc.close();
        // The second close has no effect: inner is closed once and the holder reports closed.
        mc.close();
        assertEquals(1, inner.closed);
        assertTrue(mc.isClosed());
        assertThrows(ObjectClosedException.class, mc::tryGet);

        Counter good = new Counter();
        Closeable bad = () -> { throw new IOException("bad"); };
        // closeAll goes on past the failing item and still closes good. The failure is held as a
        // suppressed exception whose cause is the original IOException.
        AggregateException group = assertThrows(AggregateException.class, () -> MayClose.closeAll(List.of(bad, good)));
        assertEquals(1, good.closed);
        assertEquals(1, group.getSuppressed().length);
        assertEquals("bad", group.getSuppressed()[0].getCause().getMessage());
    }

    @Test
    void closeFailuresJoinTheErrorInFlight() {
        RuntimeException inFlight = new RuntimeException("main");
        Closeable bad = () -> { throw new IOException("close"); };
        // closeOne does not throw here: it returns the in-flight error with the close failure
        // added as suppressed.
        assertSame(inFlight, MayClose.closeOne(inFlight, bad));
        assertEquals(1, inFlight.getSuppressed().length);
        MayClose<Closeable> retry = MayClose.of(bad);
        // A close that fails throws and leaves the holder unclosed, so it can be retried.
        assertThrows(RuntimeException.class, retry::close);
        assertFalse(retry.isClosed());
        // An empty list closes nothing and returns 0.
        assertEquals(0, MayClose.closeAll(new ArrayList<>()));
    }

    @Test
    void lazySingleAndReferenceCountedValues() {
        Lazy<String> lazy = Lazy.of(() -> "v");
        assertFalse(lazy.isCreated());
        assertEquals("v", lazy.get());
        assertTrue(lazy.isCreated());

        Singleton<String> single = new Singleton<>();
        MaybeNew<String> first = single.getOrCreate(() -> "s");
        // The second supplier is not run: the result is marked not new and carries the first value
        // "s".
        MaybeNew<String> second = single.getOrCreate(() -> "other");
        assertTrue(first.isNew);
        assertFalse(second.isNew);
        assertEquals("s", second.value);
        assertEquals("s", single.get(() -> "x"));

        List<String> closed = new ArrayList<>();
        SharedRef<String> r = new SharedRef<>("X", closed::add);
        SharedRef<String> r2 = r.share();
        r.close();
        // After r closes, r2 still holds a reference, so the count is 1 and the closer has not
        // run.
        assertEquals(1, r.refsCount());
        assertTrue(closed.isEmpty());
        r2.close();
        assertEquals(List.of("X"), closed);
        // Once every reference is released, share throws and tryShare returns null.
        assertThrows(ObjectClosedException.class, r::share);
        assertNull(r.tryShare());
    }

    @Test
    void lazySharedRefCreatesAgainAfterRelease() {
        AtomicInteger made = new AtomicInteger();
        Counter[] last = new Counter[1];
        LazySharedRef<Counter> lazy = new LazySharedRef<>(() -> { made.incrementAndGet(); return last[0] = new Counter(); });
        ISharedRef<Counter> a = lazy.get();
        ISharedRef<Counter> b = lazy.get();
        // Both handles see one created value and the count is 2.
        assertSame(a.get(), b.get());
        assertEquals(2, lazy.refsCount());
        a.close();
        b.close();
        // Closing both handles closes the value once; the next get creates it again, so it is
        // created twice in all.
        assertEquals(1, last[0].closed);
        lazy.get().close();
        assertEquals(2, lazy.createdCount());

        Counter held = new Counter();
        Lazy<Counter> closeable = Lazy.of(() -> held);
        closeable.get();
        // Closing a Lazy closes its created value and returns it to not created.
        closeable.close();
        assertEquals(1, held.closed);
        assertFalse(closeable.isCreated());
        single();
    }

    private void single() {
        Counter held = new Counter();
        Singleton<Counter> s = new Singleton<>();
        s.get(() -> held);
        s.close();
        assertEquals(1, held.closed);
        assertFalse(s.isCreated());
    }
}
