package com.e1c.base.collection;

/**
 * Marks a collection type of this library.
 */
public interface ICollection {
}
