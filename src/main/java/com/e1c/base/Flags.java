package com.e1c.base;

/**
 * A set of flags held as the bits of an int; a flag type names its flags and makes new values of
 * its own type.
 */
public abstract class Flags<TDerived extends Flags<TDerived>> {
    /**
     * Each bit is one flag; values are built by make, so they keep the derived type.
     */
    public final int mask;

    protected Flags(int mask) {
        this.mask = mask;
    }

    /**
     * @return a value of the flag type with the given bits.
     */
    protected abstract TDerived make(int mask);

    public TDerived or(TDerived other) {
        return make(mask | other.mask);
    }

    /**
     * The raw bits are not checked against the flags the type names.
     */
    public TDerived or(int bits) {
        return make(mask | bits);
    }

    public TDerived and(TDerived other) {
        return make(mask & other.mask);
    }

    /**
     * @return these flags without the other's.
     */
    public TDerived remove(TDerived other) {
        // Example: mask 0b0111 without 0b0101 gives 0b0010.
        return make(mask & ~other.mask);
    }

    @Override
    public boolean equals(Object o) {
        // The exact classes must match, so two flag types with equal bits are not equal.
        return o != null && o.getClass() == getClass() && ((Flags<?>) o).mask == mask;
    }

    @Override
    public int hashCode() {
        return mask;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(0x" + Integer.toHexString(mask) + ")";
    }
}
