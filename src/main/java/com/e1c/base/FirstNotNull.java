package com.e1c.base;

/**
 * Picks the first value that is not null.
 */
public final class FirstNotNull {

    private FirstNotNull() {
    }

    /**
     * @return the first non-null value, or null when all are null.
     */
    @SafeVarargs
    public static <T> T of(T... values) {
        // The earliest non-null argument wins; an empty argument list gives null.
        for (T value : values) {
            if (value != null) {
                return value;
            }
        }
        return null;
    }
}
