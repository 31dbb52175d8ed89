package com.e1c.base;

/**
 * A range of ints.
 */
public interface IIntRange {
    /**
     * Boxed Integer; callers handle null before unboxing, or get NullPointerException.
     */
    Integer start();

    Integer end();
}
