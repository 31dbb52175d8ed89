package com.e1c.base.collection;

import java.util.Comparator;

/**
 * The properties of an enumeration: each capability it lacks is null or false.
 */
public interface IEnumerationProps<T> extends IHaveEnumerationProps<T> {
    /**
     * Each as... result is null when the capability is missing; test it before calling, e.g.
     * before maxSize().
     */
    IMaxSize asMaxSize();

    IKnownSize asKnownSize();

    IOrdered asOrdered();

    boolean isInfinityItems();

    ICanSkip asCanSkip();

    IKnownMinMax<T> asKnownMinMax();

    IKnownMin<T> asKnownMin();

    IKnownMax<T> asKnownMax();

    boolean isDistinct();

    Comparator<T> asComparator();

    /**
     * @return the collection the enumeration was made from, or null.
     */
    Object originalObject();
}
