package com.e1c.core.concurrent;

import com.e1c.base.concurrent.IReadWriteTryLock;
import com.e1c.base.concurrent.ITryLock;

import java.util.concurrent.locks.Lock;

/**
 * Read-Write lock implementation based on a single-threaded lock.
 * Use when your data structure must be thread-safe and simultaneous operations are impractical.
 */
public class MonoReadWriteLocker extends Locker implements IReadWriteTryLock {

    public MonoReadWriteLocker(Lock locker) {
        super(locker);
    }

    /**
     * Readers and writers share one lock, so even two readers exclude each other.
     */
    @Override
    public ITryLock readLock() {
        return this;
    }

    @Override
    public ITryLock writeLock() {
        return this;
    }
}
