package com.e1c.base.collection;

import com.e1c.base.funcs.Act1;

import java.util.Enumeration;

/**
 * A read-only list.
 */
public interface IReadList<T> extends IKnownSize, IOne<T>, Enumerable<T>, ICollection {
    boolean isEmpty();

    /**
     * Redeclared from Enumerable; every call starts a new pass over the list.
     */
    @Override
    Enumeration<T> getEnumeration();

    T get(long i);

    T get(int i);

    /**
     * @param count the number of items, not the end index.
     */
    IReadList<T> subList(long index, long count);

    void forAll(Act1<T> next);
}
