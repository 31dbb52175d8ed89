package com.e1c.core.io;

import com.e1c.base.io.IFlushSupported;
import com.e1c.core.concurrent.ProgressiveWait;
import org.junit.jupiter.api.Test;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.*;

class AsyncFlusherTest {

    static class Counted implements IFlushSupported {
        final AtomicInteger flushes = new AtomicInteger();

        @Override
        public boolean flush() {
            flushes.incrementAndGet();
            return true;
        }

        @Override
        public long lastFlushTime() {
            return 0;
        }
    }

    @Test
    void backgroundFlushing() {
        AsyncFlusher flusher = new AsyncFlusher(20);
        Counted obj = new Counted();
        // Holding the flusher's monitor keeps the loop from taking the queue between the claims.
        synchronized (flusher) {
            assertTrue(flusher.claimFlush(obj));
            assertFalse(flusher.claimFlush(obj));
        }
        assertTrue(ProgressiveWait.wait(2000, () -> flusher.totalFlushCount() >= 1, 5, 10));
        flusher.waitForIdle();
        assertEquals(1, obj.flushes.get());
        assertEquals(1, flusher.totalFlushCount());
        flusher.close();
        assertTrue(ProgressiveWait.wait(2000, () -> !flusher.working(), 5, 10));
        assertTrue(flusher.claimFlush(obj));
        assertTrue(ProgressiveWait.wait(2000, () -> obj.flushes.get() == 2, 5, 10));
        flusher.close();
    }
}
