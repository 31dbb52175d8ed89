package com.e1c.base.collection;

import com.e1c.base.funcs.Supplier;

/**
 * Access to one item of a collection.
 */
public interface IOne<T> {
    T firstOrDefault(T defaultValue);

    /**
     * Unlike firstOrDefault, whose default argument is built before the call even when unused.
     */
    T firstOrCompute(Supplier<T> defaultValue);

    T lastOrDefault(T defaultValue);

    T lastOrCompute(Supplier<T> defaultValue);

    T first();

    T last();

    /**
     * @return the only item; fails when there is none or more than one.
     */
    T single();
}
