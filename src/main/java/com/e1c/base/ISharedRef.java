package com.e1c.base;

import java.io.Closeable;

/**
 * A counted reference to a shared object; the object is released when the last reference is
 * closed.
 */
public interface ISharedRef<T> extends Closeable {
    T get();

    /**
     * @return a new reference to the same object.
     */
    ISharedRef<T> share();

    /**
     * @return a new reference, or null when the object has been released.
     */
    ISharedRef<T> tryShare();

    /**
     * Close the first reference and each one from share or tryShare, once each.
     */
    @Override
    void close();
}
