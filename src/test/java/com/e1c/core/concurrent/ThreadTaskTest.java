/*
 * Exercises tasks run on their own threads: joining one or all, collecting exceptions and results,
 * cancelling a sleep in steps, cancellation handles over futures and callables, wake-gap helpers,
 * and waiting for a condition with growing pauses.
 */
package com.e1c.core.concurrent;

import com.e1c.base.concurrent.ICancellationHandle;
import com.e1c.base.exception.AggregateException;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;

import static org.junit.jupiter.api.Assertions.*;

class ThreadTaskTest {

    @Test
    void tasksOnTheirOwnThreadsWithCancellation() throws Exception {
        // ThreadJoin.one returns the task's exception instead of throwing it.
        Exception bad = ThreadJoin.one(ThreadTask.start("bad", () -> { throw new IllegalStateException("bad"); }));
        assertInstanceOf(IllegalStateException.class, bad);
        assertEquals("bad", bad.getMessage());
        ThreadTask<Integer> ok = ThreadTask.start(() -> 1);
        ThreadTask<Object> failing = ThreadTask.start(() -> { throw new IllegalStateException("x"); });
        // Joining both throws an AggregateException with the one failure as its single suppressed
        // exception, while the good task keeps its result.
        AggregateException both = assertThrows(AggregateException.class, () -> ThreadJoin.all(ok, failing));
        assertEquals(1, both.getSuppressed().length);
        assertEquals(1, ok.getTaskResult().result);
        ThreadTask<Object> late = ThreadTask.start(() -> { Thread.sleep(300); throw new IllegalStateException("late"); });
        // Waits for the slow failing task and returns its exception; the task is no longer alive
        // afterwards.
        assertEquals("late", ThreadJoin.allSuccessed(List.of(ok, late), 0).getMessage());
        assertFalse(late.isAlive());

        // The 2000 ms sleep is split into 50 ms steps, so a cancel can stop it early.
        ThreadTask<Object> sleeper = ThreadTask.start("sleeper", () -> { ThreadSleep.cancelable(2000, 50); return null; });
        Thread.sleep(30);
        long cancelled = System.nanoTime();
        sleeper.cancel();
        Exception stop = ThreadJoin.one(sleeper);
        long waited = (System.nanoTime() - cancelled) / 1_000_000;
        assertInstanceOf(CancellationException.class, stop);
        assertEquals("Thread 'sleeper' was cancelled.", stop.getMessage());
        // Cancellation ends the sleep well within 1000 ms and reports the thread name in the
        // message.
        assertTrue(waited < 1000, "stopped after " + waited + " ms");
    }

    @Test
    void joinsHandlesAndAggregates() throws Exception {
        ThreadTask<Object> cancelledOnly = ThreadTask.start(() -> { throw new CancellationException(); });
        // A task that only threw CancellationException joins without error here, yet
        // aggregateExceptions still reports it, while a successful task gives null.
        assertDoesNotThrow(() -> ThreadJoin.cancelable(cancelledOnly));
        assertNotNull(ThreadTask.aggregateExceptions(cancelledOnly));
        assertNull(ThreadTask.aggregateExceptions(ThreadTask.start(() -> 1)));
        ThreadTask<Object> hanging = ThreadTask.start(() -> { Thread.sleep(500); return null; });
        // A 10 ms join on a 500 ms task returns a TimeoutException rather than waiting.
        assertInstanceOf(TimeoutException.class, ThreadJoin.one(hanging, 10));
        hanging.join();
        assertEquals(1, ThreadTask.aggregateResults(hanging).size());

        SimpleCancellationHandle handle = new SimpleCancellationHandle();
        assertFalse(handle.isCancelRequested());
        handle.cancel();
        assertThrows(CancellationException.class, () -> ThreadTools.checkCancelRequested(handle));

        var pool = Executors.newSingleThreadExecutor();
        try {
            Future<Integer> f = pool.submit(() -> { Thread.sleep(5_000); return 1; });
            ICancellationHandle fh = FutureTools.toCancellationHandle(f);
            fh.cancel();
            assertTrue(fh.isCancelRequested());
            SimpleCancellationHandle stop = new SimpleCancellationHandle();
            // The wrapper makes stop the current cancellation handle inside the task, so the check
            // passes before cancel and throws after it.
            Callable<Integer> task = FutureTools.convertToCancellableTask(() -> stop, () -> { ThreadTools.checkCancelRequested(ThreadTools.getCancellationHandle()); return 2; });
            assertEquals(2, task.call());
            stop.cancel();
            assertThrows(CancellationException.class, task::call);
        } finally {
            pool.shutdownNow();
        }
    }

    @Test
    void sleepAndWaitForACondition() {
        // Expected values: 100 gives 14; with a total of 1000, a gap of 300 is kept and 500
        // becomes 100.
        assertEquals(14, ThreadSleep.calcWakeGapTime(100));
        assertEquals(300, ThreadSleep.adjustWakeGapTime(1000, 300));
        assertEquals(100, ThreadSleep.adjustWakeGapTime(1000, 500));
        assertTrue(ThreadSleep.silent(10));
        int[] checks = {0};
        // The condition is checked until it first holds, on the third check.
        assertTrue(ProgressiveWait.wait(1000, () -> ++checks[0] >= 3, 10, 20));
        assertEquals(3, checks[0]);
        // A condition that never holds returns false once the 50 ms run out.
        assertFalse(ProgressiveWait.wait(50, () -> false, 10, 20));
        assertFalse(ProgressiveWait.silent(30, () -> false, 10));
    }
}
