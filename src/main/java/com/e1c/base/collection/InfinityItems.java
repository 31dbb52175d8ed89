package com.e1c.base.collection;

/**
 * Marks an enumeration that never ends.
 */
public interface InfinityItems {
}
