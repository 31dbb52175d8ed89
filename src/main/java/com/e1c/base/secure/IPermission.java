package com.e1c.base.secure;

/**
 * Marks a permission.
 */
public interface IPermission {
}
