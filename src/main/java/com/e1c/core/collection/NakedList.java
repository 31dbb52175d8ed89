/*
 * Wraps a caller-supplied array and a logical size as a growable list. It exposes the backing
 * array directly and counts how many times growth replaced it. add grows the array through
 * ensureCapacity and newCapacity, so after any growth array() returns a different array object.
 */
package com.e1c.core.collection;

import java.util.Arrays;

public final class NakedList<T> {

    protected T[] array;
    protected int size;
    protected int renewCount = 0;

    public NakedList(T[] array, int size) {
        init(array, size);
    }

    public void init(T[] array, int size) {
        // Only size is checked against the array length; a negative size is not rejected here.
        if (size > array.length)
            throw new ArrayIndexOutOfBoundsException();
        this.array = array;
        this.size = size;
    }

    public void ensureCapacity(int minCapacity) {
        if (minCapacity > array.length) {
            array = Arrays.copyOf(array, newCapacity(minCapacity));
            // renewCount counts reallocations, so a caller can tell whether an array it got
            // earlier is still the backing one.
            renewCount++;
        }
    }

    public int newCapacity(int minCapacity) {

        int oldCapacity = array.length;

        // Grows by half. For example, length 10 gives 15, which is returned for any minCapacity up
        // to 14.
        int newCapacity = oldCapacity + (oldCapacity >> 1);

        if (newCapacity > minCapacity)
            return newCapacity;

        // Small requests jump straight to 16. For example, length 4 with minCapacity 7: 6 is not
        // above 7, so the result is 16.
        if (minCapacity < 16)
            return 16;

        // overflow-conscious code
        if (newCapacity <= 0) {
            // newCapacity is at most 0 here only when length plus half overflowed int. In that
            // case it grows by a quarter of the remaining room up to Integer.MAX_VALUE, and at
            // least to minCapacity.
            newCapacity = oldCapacity + ((Integer.MAX_VALUE - oldCapacity) >> 2);
            if (newCapacity < minCapacity)
                newCapacity = minCapacity;
        } else
            newCapacity = minCapacity;

        return newCapacity;
    }

    public void add(T e) {
        ensureCapacity(size + 1);
        array[size++] = e;
    }

    public int renewCount() {
        return renewCount;
    }

    public T[] array() {
        return array;
    }

    public int size() {
        return size;
    }

    public T last() {
        return array[size - 1];
    }

}
