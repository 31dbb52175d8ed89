package com.e1c.base.concurrent;

/**
 * A read-write lock whose locks can be tried.
 */
public interface IReadWriteTryLock extends IReadWriteLock {
    /**
     * Narrowed return type, so callers can try the lock without a cast.
     */
    @Override
    ITryLock readLock();

    @Override
    ITryLock writeLock();
}
