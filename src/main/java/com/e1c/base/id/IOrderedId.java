package com.e1c.base.id;

/**
 * An identifier with an order among its kind; its toString() is its text.
 */
public interface IOrderedId extends IId, Comparable<IOrderedId> {
    /**
     * The ids here compare by this number alone, even across id kinds.
     */
    int getOrder();
}
