package com.e1c.base.id;

/**
 * Marks an identifier: equal identifiers name the same thing.
 */
public interface IId {
}
