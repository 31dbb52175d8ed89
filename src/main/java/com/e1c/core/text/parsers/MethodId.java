/*
 * A value key for a method, made of its name and exact parameter type array. Equality compares the
 * name and each type element-wise, and the hash is computed lazily and cached.
 */
package com.e1c.core.text.parsers;

import com.e1c.base.id.IId;

import java.util.Arrays;
import java.util.Objects;

public class MethodId implements IId {
    /**
     * Zero means the hash is not yet computed, so a real hash of zero is recomputed on each call.
     */
    protected int hash = 0;

    final protected String name;
    final protected Class<?> [] argTypes;

    public MethodId(String name, Class<?> [] argTypes) {
        this.name = name;
        this.argTypes = argTypes;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (obj == null) return false;

        if (obj instanceof MethodId) {
            final MethodId other = (MethodId) obj;
            return name.equals(other.name) && Arrays.equals(argTypes, other.argTypes);
        }

        return false;
    }

    @Override
    public int hashCode() {
        if ( 0 != hash ) return hash;

        int h1 = name.hashCode();
        // Objects.hash over the elements matches Arrays.equals, so equal ids get equal hashes.
        int h2 = Objects.hash((Object[])argTypes);

        hash = h1 * 31 + h2;
        return hash;
    }
}
