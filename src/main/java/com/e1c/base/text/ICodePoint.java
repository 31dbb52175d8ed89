package com.e1c.base.text;

/**
 * Gives the digit value of a char, -1 for a char that is not a digit.
 */
@FunctionalInterface
public interface ICodePoint {
    /**
     * Returns -1, not an exception, for a char outside the digit set.
     */
    int getCodePoint(char c);
}
