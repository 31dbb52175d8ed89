package com.e1c.base.secure;

/**
 * Permissions by class.
 */
public interface IClassPermissions extends IPermissionMap<Class<?>> {
}
