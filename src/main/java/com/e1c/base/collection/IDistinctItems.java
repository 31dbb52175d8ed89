package com.e1c.base.collection;

/**
 * Marks an enumeration whose items are all different.
 */
public interface IDistinctItems {
}
