/*
 * A permission map keyed by IP address text, with a bulk add that gives one permission set to many
 * addresses.
 */
package com.e1c.base.secure;

import com.e1c.base.collection.IReadSet;

import java.util.Enumeration;

/**
 * Permissions by IP address.
 */
public interface IIpPermissions extends IPermissionMap<String> {
    void addPermissions(Enumeration<String> ips, IReadSet<? extends IPermission> permissions);
}
