/*
 * Wraps a non-null text as an identifier whose equality and hash ignore case. compareTo orders ids
 * only by a separate order number, so equal ids can sort apart.
 */
package com.e1c.base.id;

import java.util.Objects;

/**
 * An identifier that is a text, compared ignoring case; the order takes no part in equality.
 */
public final class IgnoreCaseId implements IOrderedId {
    private final String key;
    private final int order;

    private IgnoreCaseId(String key, int order) {
        // A null key fails here with NullPointerException, so equals and hashCode never meet a
        // null key.
        this.key = Objects.requireNonNull(key);
        this.order = order;
    }

    public static IgnoreCaseId of(String key) {
        return new IgnoreCaseId(key, 0);
    }

    public static IgnoreCaseId of(String key, int order) {
        return new IgnoreCaseId(key, order);
    }

    public String getKey() {
        return key;
    }

    @Override
    public int getOrder() {
        return order;
    }

    @Override
    public int compareTo(IOrderedId o) {
        // Only the order numbers are compared, so of("a") and of("B") both have order 0 and
        // compare as 0.
        return Integer.compare(order, o.getOrder());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IgnoreCaseId && ((IgnoreCaseId) o).key.equalsIgnoreCase(key);
    }

    /**
     * Folds each char as {@link String#equalsIgnoreCase} compares it.
     */
    @Override
    public int hashCode() {
        int h = 0;
        for (int i = 0; i < key.length(); i++) {
            // Upper case first, then lower case: 'A' and 'a' both become 'a', so "Key" and "KEY"
            // get the same hash.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(key.charAt(i)));
        }
        return h;
    }

    @Override
    public String toString() {
        return key;
    }
}
