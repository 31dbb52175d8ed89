package com.e1c.base.collection;

import com.e1c.base.funcs.Predicate;

import java.util.List;

/**
 * A list that is also a read-only list of this library.
 */
public interface ILineList<T> extends List<T>, IReadList<T> {
    /**
     * Removes in place the items that fail the predicate.
     *
     * @return the number of removed items.
     */
    int filter(Predicate<T> predicate);

    /**
     * Removes the items past the given size.
     *
     * @return the size of the list afterwards.
     */
    int shrinkTo(int size);
}
