/*
 * Holds one value created by the first successful get or getOrCreate call, using double-checked
 * locking on this instance over a volatile field. Once a value exists, suppliers passed to later
 * calls are ignored. close clears the value and closes it if it is AutoCloseable, so the next call
 * creates a new one.
 */
package com.e1c.core;

import com.e1c.base.MaybeNew;
import com.e1c.base.funcs.Supplier;
import com.e1c.core.exception.ErrorTools;
import com.e1c.meta.Threadsafe;

import java.io.Closeable;

@Threadsafe
public final class Singleton<T>
    implements Closeable
{

    protected volatile T obj = null;

    public boolean isCreated() {
        return this.obj != null;
    }

    public Object sync() {
        return this;
    }

    public T get(Supplier<T> create) {
        if (this.obj != null) return this.obj;

        synchronized (this) {
            if (this.obj != null) return this.obj;
            try {
                this.obj = create.get();
            } catch (Exception e) {
                throw ErrorTools.smartWrap(e);
            }
            return this.obj;
        }
    }

    /**
     * Works like get but reports through MaybeNew whether this call created the value (asNew) or
     * found an existing one (asOld).
     */
    public MaybeNew<T> getOrCreate(Supplier<T> create) {
        if (this.obj != null) return MaybeNew.asOld(this.obj);

        synchronized (this) {
            if (this.obj != null) return MaybeNew.asOld(this.obj);
            try {
                this.obj = create.get();
            } catch (Exception e) {
                throw ErrorTools.smartWrap(e);
            }
            return MaybeNew.asNew(this.obj);
        }
    }

    @Override
    public void close() {
        if (this.obj == null) return;

        synchronized (this) {
            if (this.obj == null) return;
            T oldObj = this.obj;
            this.obj = null;

            MayClose.closeOne(oldObj);
        }
    }
}
