package com.e1c.base;

/**
 * Which ends belong to a range.
 */
public enum RangeType {
    /**
     * The start belongs to the range, the end does not.
     */
    InclusiveExclusive
}
