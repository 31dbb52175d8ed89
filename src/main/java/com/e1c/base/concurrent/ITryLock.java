package com.e1c.base.concurrent;

/**
 * A lock that can also be tried without waiting, or with a bounded wait.
 */
public interface ITryLock extends ILock {
    boolean tryLock();

    /**
     * True when acquired within the timeout; only then must unlock() be called.
     */
    boolean tryLock(int timeoutMillis);
}
