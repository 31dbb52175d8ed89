package com.e1c.base.text;

/**
 * A condition on a range of chars.
 */
@FunctionalInterface
public interface CharArrayTest {
    /**
     * Tests only the chars from offset up to offset + length, not the whole array.
     */
    boolean test(char[] chars, int offset, int length);
}
