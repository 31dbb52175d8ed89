package com.e1c.base.concurrent;

import com.e1c.base.ISharedRef;
import com.e1c.base.io.AccessMode;

import java.io.Closeable;

/**
 * One file object shared by the threads and processes that open it.
 */
public interface ISharedFile<T> extends Closeable {
    /**
     * Each returned reference must be closed after use, as ISharedRef requires.
     */
    ISharedRef<T> open(AccessMode mode);

    /**
     * @return null when the file can not be opened now.
     */
    ISharedRef<T> tryOpen(AccessMode mode);

    boolean isClosed();

    @Override
    void close();
}
