package com.e1c.base.concurrent;

/**
 * A pair of locks: shared for reading, exclusive for writing.
 */
public interface IReadWriteLock {
    /**
     * Many readers may hold this at once, but never beside a writer.
     */
    ILock readLock();

    ILock writeLock();
}
