/*
 * Covers a capped line monitor and its frames, named callable tasks and their progress, retrying
 * an action with growing pauses, lock wrappers tried from another thread, striped lock indexing
 * and a locked read-only list.
 */
package com.e1c.core.concurrent;

import com.e1c.base.collection.IReadList;
import com.e1c.core.collection.LineList;
import com.e1c.core.collection.SyncReadList;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import static org.junit.jupiter.api.Assertions.*;

class MonitorRepeaterLocksTest {

    @Test
    void nameTasksReportProgressKeepMonitorLines() throws Exception {
        // With room for 100 lines, 150 writes leave L50 to L149: maxSize counts every line written
        // and firstIndex is the oldest one kept.
        TaskMonitorLikeMap monitor = new TaskMonitorLikeMap(100);
        for (int i = 0; i < 150; i++) {
            int n = i;
            monitor.writeLine(() -> "L" + n);
        }
        assertEquals(150, monitor.maxSize());
        assertEquals(50, monitor.firstIndex());
        // Frame indexes are absolute: 0 with a count of 80 covers 0 to 79, clipped to the kept 50
        // to 79, which gives 30 lines.
        IReadList<String> frame = monitor.getFrame(0, 80);
        assertEquals(30, frame.knownSize());
        assertEquals("L50", frame.first());
        assertEquals("L79", frame.last());
        assertEquals("L51", frame.subList(1, 1).single());
        CallableTask<String> task = new CallableTask<>("r-task") {
            @Override
            public String task() {
                return "r";
            }
        };
        assertEquals("r", task.call());
        // After call completes, progress reports 100.
        assertEquals(100, task.progress());
        // A name other than the task's own is rejected, while null accepts any name.
        assertThrows(IllegalArgumentException.class, () -> ThreadTools.getSingleTaskName(NamedTask.of("a", () -> 1), "b"));
        assertEquals("a", ThreadTools.getSingleTaskName(NamedTask.of("a", () -> 1), null));
    }

    @Test
    void retryAnActionWithGrowingPauses() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        // The action fails twice and succeeds on the third call, within the three repeats allowed.
        String result = new ActionRepeater(3, new int[]{1}).repeat(() -> {
            if (calls.incrementAndGet() < 3) throw new IOException("not yet");
            return "ok";
        });
        assertEquals("ok", result);
        assertEquals(3, calls.get());
        AtomicInteger tries = new AtomicInteger();
        // With one repeat, a failing action runs twice (the first try plus one repeat), and the
        // last IOException propagates.
        assertThrows(IOException.class, () -> new ActionRepeater(1, new int[]{1}).repeat(() -> { tries.incrementAndGet(); throw new IOException("always"); }));
        assertEquals(2, tries.get());
        // Each gap doubles from 100 (100, 200, 400, 800) until 1600 is capped at the 1000 limit.
        assertArrayEquals(new int[]{100, 200, 400, 800, 1000}, ActionRepeater.generateWaitGaps(5, 100, 2f, 1000));
        AtomicInteger asked = new AtomicInteger();
        // The predicate is asked after each failure; it says yes once and no the second time, so
        // it is asked twice and the failure surfaces as a RuntimeException.
        assertThrows(RuntimeException.class, () -> new ActionRepeater(5, new int[]{1}).runtimeRepeat(
                () -> { throw new IllegalStateException(); }, (e, n) -> asked.incrementAndGet() < 2));
        assertEquals(2, asked.get());
    }

    @Test
    void locks() throws Exception {
        Locker locker = new Locker(new ReentrantLock());
        AtomicBoolean free = new AtomicBoolean(true);
        AtomicBoolean timed = new AtomicBoolean(true);
        locker.lock();
        Thread other = new Thread(() -> {
            // The lock is held by the test thread, so both the plain and the 30 ms timed attempts
            // from the other thread fail.
            free.set(locker.tryLock());
            timed.set(locker.tryLock(30));
        });
        other.start();
        other.join();
        locker.unlock();
        assertFalse(free.get());
        assertFalse(timed.get());
        assertTrue(locker.tryLock());
        locker.unlock();
        MonoReadWriteLocker mono = new MonoReadWriteLocker(new ReentrantLock());
        // A single lock serves as both the read and the write lock.
        assertSame(mono.readLock(), mono.writeLock());
        ReadWriteLocker rw = new ReadWriteLocker();
        assertNotSame(rw.readLock(), rw.writeLock());
        SimpleStripedLocks striped = new SimpleStripedLocks(16);
        // With 16 stripes, 17 maps to 1 and -1 maps to 0, not to 15 as a plain bit mask would
        // give.
        assertEquals(1, striped.indexFor(17));
        assertEquals(0, striped.indexFor(-1));
        assertSame(striped.getAt(1), striped.get(17));
        // A stripe count of 10 is rejected, while 16 is accepted above.
        assertThrows(IllegalArgumentException.class, () -> new SimpleStripedLocks(10));
        SyncReadList<Integer> sync = new SyncReadList<>(LineList.of(1, 2, 3), new Locker(new ReentrantLock()));
        assertEquals(3, sync.knownSize());
        assertEquals(2, sync.get(1));
        // subList(1, 5) takes a count clipped to size, so it yields 2 and 3.
        assertEquals(List.of(2, 3), LineList.copy(sync.subList(1, 5).getEnumeration()));
    }
}
