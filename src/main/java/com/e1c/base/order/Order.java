package com.e1c.base.order;

/**
 * A sort order.
 */
public enum Order {
    /**
     * Means no sort order at all, unlike the two directions below.
     */
    None,
    Ascending,
    Descending
}
