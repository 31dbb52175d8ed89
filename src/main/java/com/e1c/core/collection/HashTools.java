/*
 * Hash helpers: a case-insensitive string hash, a fold of a long into an int, and checks on
 * whether objects hash by identity.
 */
package com.e1c.core.collection;

import java.util.Enumeration;

public class HashTools {
    public static int hashCodeIgnoreCase(final String s) {
        if (s == null)
            return 0;
        int hash = 0;
        final var len = s.length();
        for (int i = 0; i < len; i++) {
            // Upper-casing each char before the 31-based sum makes strings that differ only in
            // case hash alike.
            final char c = Character.toUpperCase(s.charAt(i));
            hash = (31 * hash) + c;
        }
        return hash;
    }

    public static int getKeyHash(final long key) {
        return (int)(key ^ (key >>> 32));
    }

    public static boolean isAllIdentity(final Enumeration<?> maybeIdentityItems) {
        return En.isAllTrue(maybeIdentityItems, HashTools::isIdentity);
    }

    public static boolean isIdentity(final Object p) {
        // Enums, and objects whose hashCode equals their identity hash, count as identity-hashed;
        // null never does.
        return p != null && (p.getClass().isEnum() || (p.hashCode() == System.identityHashCode(p)));
    }
}
