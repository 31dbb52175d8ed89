package com.e1c.base.text;

/**
 * A condition on one char.
 */
@FunctionalInterface
public interface CharPredicate {
    /**
     * Takes a primitive char, so testing text needs no boxing.
     */
    boolean test(char c);
}
