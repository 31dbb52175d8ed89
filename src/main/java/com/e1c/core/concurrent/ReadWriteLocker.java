/*
 * Exposes the read and write parts of a ReadWriteLock as separate ITryLock objects, each a Locker
 * around one part.
 */
package com.e1c.core.concurrent;

import com.e1c.base.concurrent.IReadWriteTryLock;
import com.e1c.base.concurrent.ITryLock;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Thread Safe.
 */
public class ReadWriteLocker implements IReadWriteTryLock {

    protected final ITryLock readLocker;
    protected final ITryLock writeLocker;

    public ReadWriteLocker(ReadWriteLock readWriteLock) {
        this.readLocker = new Locker(readWriteLock.readLock());
        this.writeLocker = new Locker(readWriteLock.writeLock());
    }

    public ReadWriteLocker() {
        // The default is a fair ReentrantReadWriteLock, so waiting threads acquire it roughly in
        // arrival order.
        this (new ReentrantReadWriteLock(true));
    }

    @Override
    public ITryLock writeLock() {
        return writeLocker;
    }

    @Override
    public ITryLock readLock() {
        return readLocker;
    }

}
