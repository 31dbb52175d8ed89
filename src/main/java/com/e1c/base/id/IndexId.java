/*
 * Wraps an int index as an identifier whose equality, hash, order and text all come from that one
 * value.
 */
package com.e1c.base.id;

/**
 * An identifier that is an index; its order is the index.
 */
public final class IndexId implements IOrderedId {
    public static final IndexId ZERO = new IndexId(0);

    private final int value;

    private IndexId(int value) {
        this.value = value;
    }

    public static IndexId of(int value) {
        // Zero gives the shared ZERO instance and other values a new object, so compare ids with
        // equals, not ==.
        return value == 0 ? ZERO : new IndexId(value);
    }

    public int getValue() {
        return value;
    }

    @Override
    public int getOrder() {
        return value;
    }

    @Override
    public int compareTo(IOrderedId o) {
        // Compares with any IOrderedId's order, so IndexId.of(2) sorts after a TextId of order 1.
        return Integer.compare(value, o.getOrder());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IndexId && ((IndexId) o).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
