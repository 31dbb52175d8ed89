/*
 * Wraps a java.util.List as a read-only IReadList whose size is always the wrapped list's size.
 * The factory methods send null or empty input to the shared EMPTY instance and pass through lists
 * that already implement IReadList. They also clamp array and sublist ranges before building a
 * view. Element access then reads the wrapped list directly, with long indexes narrowed by
 * Math.toIntExact. Equality and the cached hash code both come from the wrapped list, so a
 * ReadList equals a plain List that has the same elements.
 */
package com.e1c.core.collection;

import com.e1c.base.collection.IReadList;
import com.e1c.base.exception.ErrorWrap;
import com.e1c.base.funcs.Act1;
import com.e1c.base.funcs.Supplier;
import com.e1c.core.exception.ErrorTools;
import com.e1c.meta.Nullable;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;

/**
 * Список только для чтения поверх {@link List}.<br>
 * <p>Размер списка всегда известен.</p>
 */
public class ReadList<T> implements IReadList<T> {

    /**
     * One object serves every element type through the unchecked cast in empty(), since it holds
     * no elements of any type.
     */
    static final ReadList EMPTY = new ReadList(Collections.emptyList());

    protected List<T> list;

    /**
     * Cached hash code in which 0 means not yet computed, so a list whose hash really is 0 is
     * recomputed on every call. The field is volatile so that a value stored by one thread is seen
     * by others.
     */
    protected volatile int hashCode = 0;

    public ReadList(List<T> list) {
        this.list = Objects.requireNonNull(list);
    }

    @SuppressWarnings("unchecked")
    public static <T> IReadList<T> of(@Nullable List<T> list) {
        // A list that already implements IReadList is returned as is, not wrapped a second time.
        // This check runs before the empty check, so an empty IReadList is returned itself rather
        // than EMPTY.
        if (list instanceof IReadList) return (IReadList<T>) list;
        if (list == null || list.isEmpty()) return empty();
        return new ReadList<>(list);
    }

    public static <T> ReadList<T> of(T ...items) {
        if (items == null || items.length == 0) return empty();
        return new ReadList<>(Arrays.asList(items));
    }

    /**
     * Takes up to take elements starting at index skip, clamped to the array. For five items, skip
     * 2 and take Integer.MAX_VALUE give subList(2, 5), which is three elements. Skip -3 and take 4
     * give from 0 and to 1, which is one element.
     */
    public static <T> ReadList<T> of(T[] items, final int skip, final int take) {
        if (items == null || items.length == 0) return empty();
        long from = skip;
        // Computed as long, so a take of Integer.MAX_VALUE for "all the rest" does not wrap.
        long to = (long) skip + take;
        if (from < 0) from = 0;
        if (to > items.length) to = items.length;
        return new ReadList<>(Arrays.asList(items).subList( Math.toIntExact(from), Math.toIntExact(to) ));
    }

    @SuppressWarnings("unchecked")
    public static <T> ReadList<T> empty() { return (ReadList<T>) EMPTY; }


    @Override public boolean isEmpty() {
        return this.list.isEmpty();
    }

    /**
     * A long index outside the int range makes Math.toIntExact throw ArithmeticException before
     * the list is touched.
     */
    @Override public T get(long i) throws IndexOutOfBoundsException {
        return this.list.get(
            Math.toIntExact(i)
        );
    }

    @Override public T get(int i) {
        return this.list.get(i);
    }

    /**
     * Uses the same clamping as the array overload: index 3 and count 10 on a four-element list
     * give subList(3, 4), which is one element. The result wraps a view of the backing list.
     */
    @Override
    public IReadList<T> subList(long index, long count) {
        long from = index;
        long to = index + count;
        if (from < 0) from = 0;
        if (to > list.size()) to = list.size();
        return new ReadList<>(list.subList( Math.toIntExact(from), Math.toIntExact(to) ));
    }

    /**
     * Any exception from the action stops the loop at that element and is rethrown through
     * ErrorTools.smartWrap.
     */
    @Override public void forAll(Act1<T> next) {
        for (T v: this.list) {
            try { next.accept(v); }
            catch (Exception e) { throw ErrorTools.smartWrap(e); }
        }
    }

    @Override public int knownSize() {
        return this.list.size();
    }

    @Override public long knownSizeLong() {
        return this.list.size();
    }

    @Override public T firstOrDefault(T defaultValue) {
        if (this.list.isEmpty()) return defaultValue;
        return this.list.get(0);
    }

    /**
     * The supplier is called only when the list is empty, and any exception it throws is rethrown
     * through ErrorWrap.toRuntimeException.
     */
    @Override public T firstOrCompute(Supplier<T> defaultValue) {
        if (this.list.isEmpty()) {
            try { return defaultValue.get(); }
            catch (Exception e) { throw ErrorWrap.toRuntimeException(e); }
        }
        return this.list.get(0);
    }

    @Override public T lastOrDefault(T defaultValue) {
        if (this.list.isEmpty()) return defaultValue;
        return this.list.get(this.list.size()-1);
    }

    @Override public T lastOrCompute(Supplier<T> defaultValue) {
        if (this.list.isEmpty()) {
            try { return defaultValue.get(); }
            catch (Exception e) { throw ErrorWrap.toRuntimeException(e); }
        }
        return this.list.get(this.list.size()-1);
    }

    @Override public T first() throws IndexOutOfBoundsException {
        if (this.list.isEmpty())
            throw new IndexOutOfBoundsException("The given ReadList is empty.");
        return this.list.get(0);
    }

    @Override public T last() throws IndexOutOfBoundsException {
        if (this.list.isEmpty())
            throw new IndexOutOfBoundsException("The given ReadList is empty.");
        return this.list.get(this.list.size()-1);
    }

    /**
     * An empty list and a list of two or more elements both fail here with
     * IndexOutOfBoundsException.
     */
    @Override public T single() throws IndexOutOfBoundsException {
        if (this.list.size()!=1)
            throw new IndexOutOfBoundsException("The given ReadList must contains single element.");
        return this.list.get(0);
    }


    @SuppressWarnings("rawtypes")
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (o instanceof ReadList) {
            ReadList<?> readList = (ReadList<?>) o;
            return Objects.equals(list, readList.list);
        }
        if (o instanceof IReadList)
            return LineList.equals(this, (IReadList)o);
        if (o instanceof List)
            return Objects.equals(list, (List)o);
        return false;
    }

    /**
     * Reads the field once into a local so that the check and the return see the same value even
     * if another thread stores one meanwhile.
     */
    @Override public int hashCode() {
        int _hashCode  = this.hashCode;
        if (_hashCode==0) {
            _hashCode = list.hashCode();
            this.hashCode = _hashCode;
        }
        return _hashCode;
    }

    @Override public Enumeration<T> getEnumeration() {
        return En.fromList(this.list);
    }

}
