package com.e1c.base.text;

/**
 * A range of a char sequence, read as a char sequence of its own; the source is shared, not
 * copied.
 */
public class TextSegment implements CharSequence, Cloneable {
    public final int start;
    public final int length;
    public final CharSequence source;

    public TextSegment(int start, int length, CharSequence source) {
        this.start = start;
        this.length = length;
        this.source = source;
    }

    @Override
    public int length() {
        return length;
    }

    @Override
    public char charAt(int index) {
        // Bounds are checked against the segment, not the source; index 0 is the source char at
        // start.
        if (index < 0 || index >= length) {
            throw new IndexOutOfBoundsException("Index " + index + " is out of the segment of length " + length + ".");
        }
        return source.charAt(start + index);
    }

    @Override
    public CharSequence subSequence(int from, int to) {
        // from and to are relative to start: from 1 and to 3, with start 5, give source 6 to 8.
        return source.subSequence(start + from, start + to);
    }

    @Override
    public String toString() {
        return source.subSequence(start, start + length).toString();
    }

    /**
     * Equal to a segment of the same class with the same range over an equal source.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || obj.getClass() != getClass()) return false;
        TextSegment that = (TextSegment) obj;
        // Sources are compared by content, so two distinct strings with the same text count as
        // equal.
        return start == that.start && length == that.length && CharSequence.compare(source, that.source) == 0;
    }

    @Override
    public int hashCode() {
        // Uses the hash of the source's text, so it agrees with the content comparison in equals.
        return 31 * (31 * start + length) + source.toString().hashCode();
    }

    @Override
    public TextSegment clone() {
        return new TextSegment(start, length, source);
    }
}
