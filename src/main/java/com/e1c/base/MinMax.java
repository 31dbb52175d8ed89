package com.e1c.base;

/**
 * The smallest and the largest item of a collection; empty when the collection had none.
 */
public class MinMax<T> {
    @SuppressWarnings("rawtypes")
    private static final MinMax EMPTY = new MinMax<>(null, null, true);

    public final T min;
    public final T max;
    /**
     * Tells no items apart from a collection whose min and max items are null.
     */
    public final boolean isEmpty;

    protected MinMax(T min, T max, boolean isEmpty) {
        this.min = min;
        this.max = max;
        this.isEmpty = isEmpty;
    }

    public static <T> MinMax<T> of(T min, T max) {
        return new MinMax<>(min, max, false);
    }

    @SuppressWarnings("unchecked")
    public static <T> MinMax<T> empty() {
        return EMPTY;
    }

    @Override
    public String toString() {
        // Example: min 2, max 9 prints [2..9].
        return isEmpty ? "[]" : "[" + min + ".." + max + "]";
    }
}
