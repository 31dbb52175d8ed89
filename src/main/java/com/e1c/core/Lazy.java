/*
 * Holds a value that is built on the first get and reused afterwards, using double-checked locking
 * on the creator object over a volatile field. close drops the cached value and closes it if it is
 * AutoCloseable, so a later get runs the creator again.
 */
package com.e1c.core;

import com.e1c.core.exception.ErrorTools;
import com.e1c.meta.Threadsafe;

import java.io.Closeable;
import java.util.Objects;
import java.util.function.Supplier;

/**
 * Ленивое создание значения через Supplier с сохранением созданного значения внутри.
 */
@Threadsafe
public final class Lazy<T> implements Supplier<T>, Closeable {

    protected volatile T obj = null;
    protected final com.e1c.base.funcs.Supplier<T> create;

    public Lazy(T obj) {
        this.obj = Objects.requireNonNull(obj);
        this.create = () -> obj;
    }

    public Lazy(com.e1c.base.funcs.Supplier<T> create) {
        this.create = Objects.requireNonNull(create);
    }

    public static <T> Lazy<T> of(T obj) {
        return new Lazy<>(obj);
    }

    public static <T> Lazy<T> of(com.e1c.base.funcs.Supplier<T> create) {
        return new Lazy<>(create);
    }

    public boolean isCreated() {
        return this.obj != null;
    }

    public Object sync() {
        return this.create;
    }

    @Override
    public T get() {
        if (this.obj != null) return this.obj;

        // The creator doubles as the lock, which sync exposes to callers; the second null check
        // skips creation if another thread finished while this one waited.
        synchronized (this.create) {
            if (this.obj != null) return this.obj;
            try {
                // If the creator returns null, obj stays null and every later get calls the
                // creator again.
                this.obj = create.get();
            }
            catch (Exception exc) {
                throw ErrorTools.smartWrap(exc);
            }
            return this.obj;
        }
    }

    @Override
    public void close() {
        if (this.obj == null) return;

        synchronized (this.create) {
            if (this.obj == null) return;
            T oldObj = this.obj;
            this.obj = null;

            MayClose.closeOne(oldObj);
        }
    }
}
