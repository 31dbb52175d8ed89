package com.e1c.core;

import com.e1c.base.ISharedRef;
import com.e1c.core.exception.ErrorTools;
import com.e1c.meta.Threadsafe;

import java.util.function.Supplier;

/**
 * Hands out shared references to one lazily created value; once every reference is closed, the
 * next get() creates a fresh value.
 */
@Threadsafe
public final class LazySharedRef<T> implements Supplier<ISharedRef<T>> {
    private volatile SharedRef<T> ptr;
    private final com.e1c.base.funcs.Supplier<SharedRef<T>> create;
    /**
     * Written only under the lock and read under the same lock in createdCount(), so it needs no
     * volatile.
     */
    private int created = 0;

    public LazySharedRef(com.e1c.base.funcs.Supplier<T> create, SharedRef.OnClose<T> onClose) {
        if (create == null) throw new NullPointerException();
        this.create = () -> new SharedRef<>(create.get(), onClose);
    }

    public LazySharedRef(com.e1c.base.funcs.Supplier<T> create) {
        this(create, null);
    }

    public int createdCount() {
        synchronized (this.create) {
            return this.created;
        }
    }

    public int refsCount() {
        SharedRef<T> p = this.ptr;
        if (p == null) return 0;
        return p.refsCount();
    }

    @Override
    public ISharedRef<T> get() {

        // Нет значения, нужно инициализировать
        if (this.ptr == null) {
            synchronized (this.create) {
                // Если уже проинициализировали, пока ждали блокировку, то переходим к шарингу
                if (this.ptr == null) {
                    try {
                        this.ptr = this.create.get();
                        this.created += 1;
                        // The newly created SharedRef starts with one reference, which goes to
                        // this caller; sharing it again would leave a count that never reaches
                        // zero.
                        return this.ptr;
                    }
                    catch (Exception e) {
                        throw ErrorTools.smartWrap(e);
                    }
                }
            }
        }

        // Имеется значение, нужно только сделать его 'расшаренную' версию... и то, если пока
        // не создали новый экземпляр (т.к. в таком случае он уже инициализирован и готов к
        // шарингу)
        while(true) {
            SharedRef<T> p = this.ptr;
            // tryShare returns null once the count has reached zero, meaning every holder closed
            // the value and it must not be reused.
            SharedRef<T> s = p.tryShare();
            if (s != null) return s;

            // Нельзя сделать этот 'ptr' расшаренным, но возможно обновился...
            // Если обновился, то пробуем снова
            if (this.ptr != p) continue;

            // Если не обновился, то создаем новое значение
            synchronized (this.create) {
                // Может быть уже проинициализировали, пока ждали блокировку, и тогда пробуем снова
                if (this.ptr != p) continue;

                try {
                    this.ptr = this.create.get();
                    this.created += 1;
                    return this.ptr;
                }
                catch (Exception e) {
                    throw ErrorTools.smartWrap(e);
                }
            }

        }

    }
}
