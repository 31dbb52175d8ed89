/*
 * Declares the terminal operations of a flow, on the open enumeration that reduce() gives. Besides
 * the reductions, it is itself a closeable enumeration and exposes the enumeration it wraps.
 */
package com.e1c.base.collection;

import com.e1c.base.MinMax;
import com.e1c.base.funcs.Act1;
import com.e1c.base.funcs.Func1;
import com.e1c.base.funcs.Func2;
import com.e1c.base.funcs.Predicate;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

/**
 * One-shot reductions of an open enumeration; a reduction reads and closes it.
 */
public interface IReduce<T> extends CloseableEnumeration<T>, INestedEnumeration<T>, ICollection {
    /**
     * Calls next for each item and has no way to stop early; the predicate overload below can
     * stop.
     */
    void forEach(Act1<T> next);

    /**
     * Stops when next returns false.
     */
    void forEach(Predicate<T> next);

    IOne<T> toOne();

    /**
     * With no items the result is the shared empty MinMax, whose min and max are null and isEmpty
     * is true.
     */
    MinMax<T> toMinMax();

    MinMax<T> toMinMax(Comparator<T> cmp);

    <O> O toSum(O start, Func2<O, T, O> next);

    long count();

    long size();

    ILineList<T> toList();

    Set<T> toSet();

    <K, V> Map<K, V> toMap(Func1<T, K> getKey, Func1<T, V> getValue);

    <K, V> ConcurrentMap<K, V> toConcurrentMap(Func1<T, K> getKey, Func1<T, V> getValue);

    <K> Map<K, List<T>> groupBy(Func1<T, K> getKey);

    <K, V> Map<K, List<V>> groupBy(Func1<T, K> getKey, Func1<T, V> getValue);
}
