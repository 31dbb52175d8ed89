/*
 * Keeps ints in a growable array whose logical length is pos. The backing array, which data()
 * exposes, may be longer than size(), and only its first pos slots count in get, set, equals and
 * hashCode. Clearing and shrinking change only pos and leave the old values in place.
 */
package com.e1c.core.collection;

import java.util.List;

public final class IntList {

    protected int[] data = null;
    protected int pos = 0;

    public IntList() {
        this(0);
    }

    public IntList(final int capacity) {
        this.data = new int[capacity];
        this.pos = 0;
    }

    /**
     * Wraps the array without copying, so later writes through either side are shared. init starts
     * empty and uses the array as capacity, while filled counts every value as content.
     */
    public IntList(final int[] data, final int pos) {
        this.data = data;
        this.pos = pos;
    }

    public static IntList init(final int[] values) {
        return new IntList(values, 0);
    }

    public static IntList filled(final int... values) {
        return new IntList(values, values.length);
    }

    /**
     * @param capacity minimum capacity needed
     */
    public void ensureCapacity(final int capacity) {
        if (capacity > data.length) {
            // Grows at least by doubling: a length of 4 that needs 5 becomes 8, and an empty array
            // that needs 1 becomes 1, since 0 doubled is 0.
            final int newCap = Math.max(data.length << 1, capacity);
            final int[] tmp = new int[newCap];
            System.arraycopy(data, 0, tmp, 0, data.length);
            data = tmp;
        }
    }

    public int[] data() {
        return data;
    }

    public int size() {
        return pos;
    }

    public void clear() {
        this.pos = 0;
    }

    public int resize(final int newSize) {
        int prev = this.pos;
        // Growing into slots past the old size exposes whatever they hold: zeros in fresh
        // capacity, or old values left by clear or an earlier shrink. The previous size is
        // returned.
        this.ensureCapacity(newSize);
        this.pos = newSize;
        return prev;
    }

    public boolean isEmpty() {
        return pos == 0;
    }

    public int[] trimToSize() {
        if (data.length > pos) {
            final int[] tmp = new int[pos];
            // On an empty list len is 0, so getCopy returns tmp at once and the backing array
            // becomes zero-length.
            this.getCopy(tmp, 0, tmp.length);
            this.data = tmp;
        }
        return data;
    }

    public IntList add(final int val) {
        ensureCapacity(pos + 1);
        data[pos++] = val;
        return this;
    }

    public IntList addAll(final int[] vals) {
        return this.addAll(vals, 0, vals.length);
    }

    public IntList addAll(final int[] vals, final int offset, final int length) {
        ensureCapacity(pos + length);
        System.arraycopy(vals, offset, data, pos, length);
        pos += length;
        return this;
    }

    public int get(final int index) throws ArrayIndexOutOfBoundsException {
        // Only the upper bound is checked here; a negative index fails on the array access itself
        // with the same exception type.
        if (index >= pos) throw new ArrayIndexOutOfBoundsException(index);
        return data[index];
    }

    public IntList set(final int index, final int val) throws ArrayIndexOutOfBoundsException {
        if (index >= pos) throw new ArrayIndexOutOfBoundsException(index);
        data[index] = val;
        return this;
    }

    public int[] getCopy() {
        return this.getCopy(0, pos);
    }

    public int[] getCopy(final int offset, final int len) throws ArrayIndexOutOfBoundsException {
        int[] rv = new int[len];
        getCopy(rv, offset, len);
        return rv;
    }

    public int[] getCopy(final int[] dest) throws ArrayIndexOutOfBoundsException {
        return getCopy(dest, 0, dest.length);
    }

    public int[] getCopy(final int[] dest, final int offset, final int len) throws ArrayIndexOutOfBoundsException {
        // Returning before the offset check lets an empty list copy with offset 0, which would
        // otherwise fail the offset >= pos test.
        if (len == 0) return dest;
        if (offset < 0 || offset >= pos) throw new ArrayIndexOutOfBoundsException(offset);
        System.arraycopy(data, offset, dest, 0, len);
        return dest;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (other instanceof IntList) {
            IntList intList = (IntList) other;
            return pos == intList.pos && ArrayTools.equals(data, intList.data, 0, pos);
        }
        // An int[] is compared by contents against the first pos elements, so filled(1, 2) equals
        // new int[]{1, 2}.
        if (other instanceof int[]) {
            int[] ints = (int[]) other;
            return pos == ints.length && ArrayTools.equals(data, ints, 0, pos);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Like equals, only the first pos elements count.
        int h = 1;
        for (int i = 0; i < pos; i++) h = 31 * h + data[i];
        return h;
    }

    public static int[] toArray(final List<Integer> list) {
        final int[] a = new int[list.size()];
        final int l = a.length;
        for (int i = 0; i < l; i ++)
            a[i] = list.get(i);
        return a;
    }
}
