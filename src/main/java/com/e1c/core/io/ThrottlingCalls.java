package com.e1c.core.io;

import com.e1c.core.exception.ErrorTools;

/**
 * Keeps a sequence of calls to at most a given number per second by making the caller wait.
 */
public class ThrottlingCalls {
    protected final int callsPerSecond;
    protected long windowStart = 0;
    protected int calls = 0;

    public ThrottlingCalls(int callsPerSecond) {
        if (callsPerSecond <= 0) {
            throw new IllegalArgumentException("callsPerSecond must be > 0. Current=" + callsPerSecond);
        }
        this.callsPerSecond = callsPerSecond;
    }

    /**
     * Counts a call, first waiting for the next second when this second's calls are used up.
     *
     * @return the milliseconds waited, 0 when the call did not wait.
     */
    public int throttleNextCall() {
        long now = System.currentTimeMillis();
        // A window lasts 1000 ms from the first call after the previous window ended.
        if (now - windowStart >= 1000) {
            windowStart = now;
            calls = 0;
        }
        if (calls < callsPerSecond) {
            calls++;
            return 0;
        }
        // For example, a window started at 10000 with now 10400 waits 600 ms.
        long wait = windowStart + 1000 - now;
        try {
            Thread.sleep(wait);
        } catch (InterruptedException e) {
            throw ErrorTools.smartWrap(e);
        }
        // The new window starts after the sleep, with this call counted as its first.
        windowStart = System.currentTimeMillis();
        calls = 1;
        return (int) wait;
    }
}
