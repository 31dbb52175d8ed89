/*
 * Tests running tasks through TaskExecutor and FutureTools: results and exceptions are captured in
 * task results, names are kept, the executor shuts down only a pool it created, queued futures can
 * be cancelled, results can be gathered in completion order, and a listing executor tracks,
 * compacts and closes its tasks.
 */
package com.e1c.core.concurrent;

import com.e1c.base.concurrent.ITaskFuture;
import com.e1c.base.concurrent.TaskResult;
import org.junit.jupiter.api.Test;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.jupiter.api.Assertions.*;

class TaskExecutorTest {

    @Test
    void runTasksOnAnExecutor() throws Exception {
        TaskExecutor executor = new TaskExecutor(2);
        ITaskFuture<Integer> answer = executor.submit(() -> 6 * 7);
        assertEquals(42, answer.getValue());
        assertEquals(42, answer.getResult().result);
        assertNull(answer.getResult().exception);
        // A task submitted without a name reports "Unknown task".
        assertEquals("Unknown task", answer.getTaskName());
        IllegalStateException x = new IllegalStateException("x");
        ITaskFuture<Object> boom = executor.submit(NamedTask.of("boom", () -> { throw x; }));
        // The thrown exception is stored as is, and getValue rethrows that same instance.
        assertSame(x, boom.getResult().exception);
        assertSame(x, assertThrows(IllegalStateException.class, boom::getValue));
        assertEquals("boom", boom.getTaskName());
        assertTrue(boom.isDone());
        ExecutorService es = Executors.newFixedThreadPool(2);
        try {
            // Results come back in submission order, and the failing task's IOException is stored
            // in its result instead of being thrown.
            List<TaskResult<Integer>> all = FutureTools.executeAll(es, () -> 1, () -> 2, () -> { throw new IOException("io"); });
            assertEquals(1, all.get(0).result);
            assertEquals(2, all.get(1).result);
            assertInstanceOf(IOException.class, all.get(2).exception);
        } finally {
            es.shutdownNow();
        }
        executor.close();
        // An executor built from a thread count owns its pool and shuts it down on close.
        assertTrue(executor.getExecutor().isShutdown());
    }

    @Test
    void executorOwnershipAndFutures() throws Exception {
        ExecutorService outer = Executors.newSingleThreadExecutor();
        try {
            new TaskExecutor(outer).close();
            // An executor given from outside is left running on close.
            assertFalse(outer.isShutdown());
            CountDownLatch started = new CountDownLatch(1);
            FutureTools.submit(outer, () -> { started.countDown(); Thread.sleep(5_000); return null; });
            // The only thread is now busy sleeping, so the next task stays queued and can be
            // cancelled before it starts.
            started.await();
            ITaskFuture<Integer> queued = FutureTools.submit(outer, () -> 1);
            queued.cancel();
            assertTrue(queued.isCancelRequested());
            // Once cancelled, getValue throws CancellationException.
            assertThrows(CancellationException.class, queued::getValue);
            Future<Integer> waiting = outer.submit(() -> 1);
            FutureTools.cancelFutures(List.of(waiting));
            assertTrue(waiting.isCancelled());
        } finally {
            outer.shutdownNow();
        }
        ExecutorService pool = Executors.newCachedThreadPool();
        try {
            List<TaskResult<String>> ordered = FutureTools.getInOrderToCompletion(pool,
                    List.of(() -> { Thread.sleep(100); return "slow"; }, () -> "fast"));
            // Results are ordered by completion, so the quick task comes first despite being
            // submitted second.
            assertEquals("fast", ordered.get(0).result);
        } finally {
            pool.shutdownNow();
        }
        TimeoutException timeout = FutureTools.createTimeoutException(5, NamedTask.of("t", () -> 1));
        // The timeout message quotes the task name.
        assertTrue(timeout.getMessage().contains("'t'"), timeout.getMessage());
    }

    @Test
    void keepAListOfSubmittedTasks() throws Exception {
        TaskExecutorWithList executor = new TaskExecutorWithList(2);
        AtomicBoolean resultClosed = new AtomicBoolean();
        // The result is Closeable; closing the executor is expected to close it.
        executor.submit(() -> (Closeable) () -> resultClosed.set(true));
        CountDownLatch release = new CountDownLatch(1);
        // This task blocks on the latch, so it stays unfinished until released.
        executor.submit(() -> { release.await(); return 2; });
        TaskList tasks = (TaskList) executor.getTasks();
        assertEquals(2, tasks.countTasks());
        // Waits up to 2000 ms for the first task to finish.
        assertTrue(ProgressiveWait.wait(2000, tasks::hasCompletedTasks, 5, 10));
        tasks.compaction(t -> true);
        // Compaction drops the finished task and keeps the blocked one.
        assertEquals(1, tasks.countTasks());
        release.countDown();
        // The blocked task is released first, so close can finish it; afterwards the list is empty
        // and the returned Closeable has been closed.
        executor.close();
        assertEquals(0, tasks.countTasks());
        assertTrue(resultClosed.get());
        assertTrue(executor.getExecutor().awaitTermination(2, TimeUnit.SECONDS));
    }
}
