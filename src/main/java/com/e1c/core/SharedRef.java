/*
 * Reference-counted handle where every handle made by share or tryShare points to the same object
 * and the same AtomicInteger counter. Each handle decrements the counter at most once, guarded by
 * its own isClosed flag. The handle whose close drops the counter to zero releases the object,
 * through onClose or, when none is given, through MayClose.closeOne.
 */
package com.e1c.core;

import com.e1c.base.ISharedRef;
import com.e1c.base.exception.ObjectClosedException;
import com.e1c.base.funcs.Act1;
import com.e1c.core.exception.ErrorTools;
import com.e1c.meta.Threadsafe;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@Threadsafe
public final class SharedRef<T> implements ISharedRef<T> {

    public interface OnClose<T> extends Act1<T> { }

    private final T obj;
    /**
     * Shared by all handles of one object; it starts at 1 for the first handle, and zero means the
     * object has been released.
     */
    private final AtomicInteger refsCount;
    private final OnClose<T> onClose;

    private final AtomicBoolean isClosed = new AtomicBoolean(false);

    private SharedRef(T obj, AtomicInteger initCount, OnClose<T> onClose) {
        if (obj == null) throw new NullPointerException();
        this.obj = obj;
        this.refsCount = initCount;
        this.onClose = onClose;
    }

    public SharedRef(T obj, OnClose<T> onClose) {
        this(obj, new AtomicInteger(1), onClose);
    }

    public SharedRef(T obj) {
        this(obj, (OnClose<T>)null);
    }

    @Override
    public T get() {
        return this.obj;
    }

    @Override
    public SharedRef<T> share() throws ObjectClosedException {
        // Incrementing first and then checking the old value avoids a separate read: an old value
        // of 0 means the last handle already closed, so the increment is undone and sharing fails.
        int before = this.refsCount.getAndIncrement();
        if (before == 0) {
            Throwable cause = null;
            if (this.refsCount.decrementAndGet() != 0) {
                // Этот вариант приведет к тому, что в отчет об ошибке в exception
                // будет добавлено поле, описывающее причину возможной ошибки
                cause = new IllegalStateException(
                    "Abnormal situation. Somebody holds reference to field 'SharedRef.refsCount' and use it.");
            }
            throw new ObjectClosedException("This object (SharedRef) already closed.", cause);
        }
        return new SharedRef<>(this.obj, this.refsCount, this.onClose);
    }

    @Override
    public SharedRef<T> tryShare() {
        // Uses the same counting as share, but a released object yields null instead of an
        // exception.
        int before = this.refsCount.getAndIncrement();
        if (before == 0) {
            this.refsCount.decrementAndGet();
            return null;
        }
        return new SharedRef<>(this.obj, this.refsCount, this.onClose);
    }

    public boolean isClosed() {
        return this.isClosed.get();
    }

    public int refsCount() {
        return this.refsCount.get();
    }

    public Object sync() {
        return this.refsCount;
    }

    public void close() {
        if (this.isClosed.compareAndSet(false, true)) {
            // For a handle and two shares the counter is 3; the first two closes leave 2 and 1 and
            // return, and the third reaches 0 and releases the object.
            int after = this.refsCount.decrementAndGet();
            if (after > 0) return;

            if (this.onClose == null)
                MayClose.closeOne(this.obj);
            else try {
                this.onClose.accept(this.obj);
            } catch (Exception e) {
                throw ErrorTools.smartWrap(e);
            }
        }
    }

    @Override
    public boolean equals(Object that) {
        // Identity equality, so two handles on the same object are never equal.
        return this == that;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
