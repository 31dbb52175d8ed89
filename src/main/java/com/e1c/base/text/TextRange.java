/*
 * Holds an immutable start and length as a value object that is equal by both fields.
 */
package com.e1c.base.text;

/**
 * A range of text: its start and its length.
 */
public class TextRange {
    public final int start;
    public final int length;

    public TextRange(int start, int length) {
        this.start = start;
        this.length = length;
    }

    public static TextRange of(int start, int length) {
        return new TextRange(start, length);
    }

    public int getLength() {
        return length;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TextRange)) return false;
        TextRange that = (TextRange) o;
        return start == that.start && length == that.length;
    }

    @Override
    public int hashCode() {
        // Mixes both fields: start 2 and length 3 hash to 65.
        return 31 * start + length;
    }

    @Override
    public String toString() {
        // Prints a half-open range: start 2 and length 3 give "[2, +3)".
        return "[" + start + ", +" + length + ")";
    }
}
