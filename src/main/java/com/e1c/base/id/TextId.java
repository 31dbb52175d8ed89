/*
 * Wraps a non-null text as an identifier compared case-sensitively by its key. A separate order
 * number is used only by compareTo.
 */
package com.e1c.base.id;

import java.util.Objects;

/**
 * An identifier that is a text, compared case-sensitively; the order takes no part in equality.
 */
public final class TextId implements IOrderedId {
    private final String key;
    private final int order;

    private TextId(String key, int order) {
        // Rejects null with NullPointerException, so equals and hashCode can use the key directly.
        this.key = Objects.requireNonNull(key);
        this.order = order;
    }

    public static TextId of(String key) {
        return new TextId(key, 0);
    }

    public static TextId of(String key, int order) {
        return new TextId(key, order);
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
        // Orders by the order number alone: of("b", 1) sorts before of("a", 2), and ids of equal
        // order compare as 0 whatever their keys.
        return Integer.compare(order, o.getOrder());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TextId && ((TextId) o).key.equals(key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return key;
    }
}
