package com.e1c.base.concurrent;

/**
 * A lock held between lock() and unlock().
 */
public interface ILock {
    void lock();

    /**
     * Call once for each lock(), best from a finally block.
     */
    void unlock();
}
