package com.e1c.base.collection;

import java.io.Closeable;
import java.util.Enumeration;

/**
 * An enumeration that holds resources until it is closed.
 */
public interface CloseableEnumeration<T> extends Enumeration<T>, Closeable {
    /**
     * Narrowed to throw no checked IOException, so try-with-resources needs no catch.
     */
    @Override
    void close();
}
