package com.e1c.base.secure;

import com.e1c.base.collection.IReadSet;

/**
 * Sets of permissions by key.
 */
public interface IPermissionMap<TKey> {
    /**
     * @return the permissions of the key, an empty set when it has none.
     */
    IReadSet<IPermission> getPermissions(TKey key);

    /**
     * Replaces what the key had, unlike addPermissions, which keeps it.
     */
    void setPermissions(TKey key, IReadSet<? extends IPermission> permissions);

    /**
     * Adds the permissions to those the key has.
     */
    void addPermissions(TKey key, IReadSet<? extends IPermission> permissions);
}
