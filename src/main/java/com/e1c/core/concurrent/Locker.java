/*
 * Adapts a java.util.concurrent Lock to ILock and ITryLock, turning interrupts during blocking or
 * timed acquisition into unchecked exceptions through ErrorTools.smartWrap.
 */
package com.e1c.core.concurrent;

import com.e1c.base.concurrent.ILock;
import com.e1c.base.concurrent.ITryLock;
import com.e1c.core.exception.ErrorTools;

import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

/**
 * Thread Safe.
 */
public class Locker implements ILock, ITryLock {

    protected final Lock locker;

    public Locker(Lock lock) {
        this.locker = lock;
    }

    @Override
    public void lock() throws CancellationException {
        try {
            // lockInterruptibly lets a waiting thread be interrupted instead of blocking
            // indefinitely.
            locker.lockInterruptibly();
        } catch (InterruptedException ex) {
            throw ErrorTools.smartWrap(ex);
        }
    }

    @Override
    public boolean tryLock() {
        return locker.tryLock();
    }

    @Override
    public boolean tryLock(int timeoutMillis) throws CancellationException {
        try {
            return locker.tryLock(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ex) {
            throw ErrorTools.smartWrap(ex);
        }
    }

    @Override
    public void unlock() {
        // Each call must pair with a successful lock or tryLock; the wrapped Lock decides what
        // happens otherwise.
        locker.unlock();
    }
}
