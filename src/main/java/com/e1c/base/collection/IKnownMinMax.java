package com.e1c.base.collection;

/**
 * A collection whose smallest and largest items are known.
 */
public interface IKnownMinMax<T> extends IKnownMin<T>, IKnownMax<T> {
}
