/*
 * Static helpers that build HashSet copies from varargs, an IReadList or an IReadSet, and that
 * remove several keys from a set in place.
 */
package com.e1c.core.collection;

import com.e1c.base.collection.IReadList;
import com.e1c.base.collection.IReadSet;
import com.e1c.core.MayClose;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

public class SetTools {
    public static <V> Set<V> newSet(V... values) {
        return new HashSet<>(Arrays.asList(values));
    }

    public static <V> Set<V> newSet(IReadList<V> values) {
        HashSet<V> set = new HashSet<>(values.knownSize());
        values.forAll(set::add);
        return set;
    }

    @SuppressWarnings("unchecked")
    public static <V> Set<V> copy(IReadSet<V> s) {
        // A ReadSet exposes its inner set, so that set is copied in one step without enumerating.
        if (s instanceof ReadSet) {
            ReadSet<V> rs = (ReadSet<V>) s;
            return new HashSet<>(rs.innerSet());
        }

        HashSet<V> c = new HashSet<>(s.knownSize());
        Enumeration<V> en = s.getEnumeration();
        try {
            while (en.hasMoreElements()) {
                c.add(en.nextElement());
            }
        } finally {
            // The enumeration is closed in finally, so it is released even when adding an element
            // throws.
            MayClose.closeOne(en);
        }
        return c;
    }

    public static <V> Set<V> remove(Set<V> set, V... keys) {
        for (int i = 0; i < keys.length; i++) {
            set.remove(keys[i]);
        }

        // Returns the same set it was given, already changed, so the call can be chained.
        return set;
    }
}
