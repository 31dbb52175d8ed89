package com.e1c.base.collection;

/**
 * An enumeration that can move forward without reading the items.
 */
public interface ICanSkip {
    /**
     * @return false, with the position unchanged, when fewer than n items are left.
     */
    boolean skip(long n) throws Exception;
}
