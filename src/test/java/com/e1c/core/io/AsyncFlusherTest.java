/*
 * Tests AsyncFlusher, which accepts objects through claimFlush and flushes them on a background
 * loop thread while counting completed flushes. Claims are made while holding the flusher's
 * monitor so the loop cannot take the queue in between, and results are polled with
 * ProgressiveWait because flushing is asynchronous. The cases cover deduplication of a pending
 * claim, reuse after close, a flush that throws, and a stop issued from inside a flush.
 */
package com.e1c.core.io;

import com.e1c.base.io.IFlushSupported;
import com.e1c.core.concurrent.ProgressiveWait;
import org.junit.jupiter.api.Test;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.jupiter.api.Assertions.*;

class AsyncFlusherTest {

    /**
     * IFlushSupported stub that only counts its flush calls, reports success and gives 0 as its
     * last flush time.
     */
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
            // A second claim of an object still waiting in the queue returns false, so the object
            // is flushed once.
            assertFalse(flusher.claimFlush(obj));
        }
        assertTrue(ProgressiveWait.wait(2000, () -> flusher.totalFlushCount() >= 1, 5, 10));
        // Waiting for idle after the first flush makes sure no second flush is still on its way
        // before the counts are checked.
        flusher.waitForIdle();
        assertEquals(1, obj.flushes.get());
        assertEquals(1, flusher.totalFlushCount());
        // After close the loop ends, yet a later claim is accepted and flushed, so the flusher can
        // be reused.
        flusher.close();
        assertTrue(ProgressiveWait.wait(2000, () -> !flusher.working(), 5, 10));
        assertTrue(flusher.claimFlush(obj));
        assertTrue(ProgressiveWait.wait(2000, () -> obj.flushes.get() == 2, 5, 10));
        flusher.close();
    }

    @Test
    void failedFlushAndStopLoseNothing() throws InterruptedException {
        AsyncFlusher flusher = new AsyncFlusher(20);
        Counted good = new Counted();
        // Counts the call and then throws, to show a failing object does not keep the others in
        // its batch from being flushed.
        Counted bad = new Counted() {
            @Override
            public boolean flush() {
                super.flush();
                throw new IllegalStateException("disk");
            }
        };
        synchronized (flusher) {
            flusher.claimFlush(bad);
            flusher.claimFlush(good);
        }
        assertTrue(ProgressiveWait.wait(2000, () -> good.flushes.get() == 1 && bad.flushes.get() == 1, 5, 10));
        // The flusher keeps working after the exception and accepts new claims.
        assertTrue(flusher.claimFlush(good));
        assertTrue(ProgressiveWait.wait(2000, () -> good.flushes.get() == 2, 5, 10));
        flusher.close();

        // The first flush of the batch stops the flusher and claims another object, which starts a new loop.
        Counted later = new Counted();
        AtomicReference<Thread> stoppedLoop = new AtomicReference<>();
        Counted[] batch = new Counted[2];
        for (int i = 0; i < batch.length; i++) {
            batch[i] = new Counted() {
                @Override
                public boolean flush() {
                    // compareAndSet lets only the first flush call record its thread and issue the
                    // stop and the new claim.
                    if (stoppedLoop.compareAndSet(null, Thread.currentThread())) {
                        flusher.stop();
                        flusher.claimFlush(later);
                    }
                    return super.flush();
                }
            };
        }
        synchronized (flusher) {
            flusher.claimFlush(batch[0]);
            flusher.claimFlush(batch[1]);
        }
        assertTrue(ProgressiveWait.wait(2000,
                () -> batch[0].flushes.get() == 1 && batch[1].flushes.get() == 1 && later.flushes.get() == 1, 5, 10));
        // Joining the stopped loop thread lets it exit before the flusher's thread field is
        // inspected.
        stoppedLoop.get().join(2000);
        synchronized (flusher) {
            // thread is read under the monitor; it must be a live loop other than the stopped one,
            // started by the claim of later.
            assertNotNull(flusher.thread);
            assertNotSame(stoppedLoop.get(), flusher.thread);
        }
        flusher.close();
    }
}
