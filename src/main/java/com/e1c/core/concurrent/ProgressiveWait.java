/*
 * Polls a condition with growing sleep gaps until it holds or a timeout passes, using a sleep
 * function the caller chooses.
 */
package com.e1c.core.concurrent;

import com.e1c.base.funcs.BooleanSupplier;
import com.e1c.base.funcs.IntConsumer;
import com.e1c.core.exception.ErrorTools;

/**
 * Progressive wait in ascending order.
 */
public class ProgressiveWait {

    public static boolean silent(int timeoutMillis, BooleanSupplier condition, int... waitGaps) {
        return wait(timeoutMillis, condition, ThreadSleep::silent, waitGaps);
    }

    public static boolean wait(int timeoutMillis, BooleanSupplier condition, int... waitGaps) {
        return wait(timeoutMillis, condition, Thread::sleep, waitGaps);
    }

    public static boolean wait(int timeoutMillis, BooleanSupplier condition, IntConsumer sleep, int... waitGaps) {

        if (waitGaps.length == 0)
            throw new IllegalArgumentException("The parameter 'waitGaps' can not be empty. See ProgressiveWait#wait(...).");

        // Gaps are used in order and the last one repeats, each cut to the time left. Example: a
        // timeout of 100 with gaps 10, 20, 50 checks near 0, 10, 30, 80 and 100 ms, then returns
        // false.
        int i = 0;
        long start = System.currentTimeMillis();

        try {
            for (;;) {
                if (condition.get())
                    return true;

                int gap = 0;
                if (i < waitGaps.length)
                    gap = waitGaps[i++];
                else
                    gap = waitGaps[waitGaps.length - 1];

                int delay = Math.toIntExact(System.currentTimeMillis() - start);
                int remain = timeoutMillis - delay;
                if (remain < gap)
                    gap = remain;

                if (gap <= 0)
                    return false;

                sleep.accept(gap);

                // If the interrupt flag is set after a sleep, the wait ends with false instead of
                // throwing.
                if (Thread.currentThread().isInterrupted())
                    return false;
            }
        } catch (Exception ex) {
            throw ErrorTools.smartWrap(ex);
        }
    }

}
