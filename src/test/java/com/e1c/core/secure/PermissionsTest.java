/*
 * Checks permission maps keyed by any object, by IP address text and by class. Adding merges into
 * the existing set, setting replaces it, and an unknown key gives an empty set. unionSets returns
 * the other argument unchanged when one side is null.
 */
package com.e1c.core.secure;

import com.e1c.base.collection.IReadSet;
import com.e1c.base.secure.IPermission;
import com.e1c.core.collection.En;
import com.e1c.core.collection.ReadSet;
import org.junit.jupiter.api.Test;

import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class PermissionsTest {

    /**
     * Three plain constants serve as permission values.
     */
    enum Perm implements IPermission { P1, P2, P3 }

    @Test
    void permissionSetsKeyedByAnythingAnIpOrAClass() {
        PermissionMap<String> map = new PermissionMap<>();
        map.addPermissions("a", ReadSet.of(Perm.P1));
        // A second add for the same key merges with the earlier set.
        map.addPermissions("a", ReadSet.of(Perm.P2));
        assertEquals(Set.of(Perm.P1, Perm.P2), En.toSet(map.getPermissions("a").getEnumeration()));
        // An unknown key gives an empty set rather than null.
        assertEquals(0, map.getPermissions("zz").knownSize());
        IReadSet<Perm> s = ReadSet.of(Perm.P3);
        assertSame(s, PermissionMap.unionSets(null, s));
    }

    @Test
    void ipAndClassPermissions() {
        IpPermissions ips = new IpPermissions();
        // One call gives every address in the enumeration the same permissions.
        ips.addPermissions(En.fromArray("10.0.0.1", "10.0.0.2"), ReadSet.of(Perm.P1));
        ips.addPermissions("10.0.0.1", ReadSet.of(Perm.P2));
        assertEquals(2, ips.getPermissions("10.0.0.1").knownSize());
        assertTrue(ips.getPermissions("10.0.0.2").contains(Perm.P1));
        ips.setPermissions("10.0.0.2", ReadSet.of(Perm.P3));
        // setPermissions replaces the set, so P1 added earlier is gone.
        assertFalse(ips.getPermissions("10.0.0.2").contains(Perm.P1));
        ClassPermissions classes = new ClassPermissions();
        classes.setPermissions(String.class, ReadSet.of(Perm.P1));
        assertTrue(classes.getPermissions(String.class).contains(Perm.P1));
        assertEquals(0, classes.getPermissions(Integer.class).knownSize());
        IReadSet<Perm> one = ReadSet.of(Perm.P1);
        assertSame(one, PermissionMap.unionSets(one, null));
        // P1 is present in both sets but counted once, giving 2.
        assertEquals(2, PermissionMap.unionSets(one, ReadSet.of(Perm.P1, Perm.P2)).knownSize());
    }
}
