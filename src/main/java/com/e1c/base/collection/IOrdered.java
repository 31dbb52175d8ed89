package com.e1c.base.collection;

/**
 * An enumeration whose items come in order.
 */
public interface IOrdered {
    /**
     * False means the items come in descending order.
     */
    boolean ascending();
}
