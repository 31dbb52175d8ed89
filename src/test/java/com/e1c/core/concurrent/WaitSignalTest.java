/*
 * Checks WaitSignal: await times out without a signal, a signal wakes a waiter and is used up by
 * it, and a signal from another thread wakes a waiter and runs the callback given to await.
 */
package com.e1c.core.concurrent;

import org.junit.jupiter.api.Test;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.jupiter.api.Assertions.*;

class WaitSignalTest {

    @Test
    void waitForASignal() throws InterruptedException {
        WaitSignal signal = new WaitSignal();
        // Without a signal, the 50 ms wait ends with false.
        assertFalse(signal.await(50));
        signal.signal();
        assertTrue(signal.await(50));
        // The waiter uses up the signal, so the count drops back to 0.
        assertEquals(0, signal.signalsCount());
    }

    @Test
    void signalFromAnotherThreadWakesTheWaiter() throws InterruptedException {
        WaitSignal signal = new WaitSignal();
        Thread t = new Thread(() -> {
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
            signal.signal();
        });
        t.start();
        AtomicBoolean called = new AtomicBoolean();
        // The other thread signals after about 20 ms, well inside the 5000 ms limit, and the
        // callback given to await is run.
        assertTrue(signal.await(5000, () -> called.set(true)));
        assertTrue(called.get());
        t.join();
        signal.signalAll();
        signal.await();
        // The await after signalAll does not block, and no signal remains afterwards.
        assertFalse(signal.signaled());
    }
}
