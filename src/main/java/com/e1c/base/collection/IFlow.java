package com.e1c.base.collection;

import com.e1c.base.funcs.Act1;
import com.e1c.base.funcs.Func1;
import com.e1c.base.funcs.Func2;
import com.e1c.base.funcs.Predicate;

import java.util.Enumeration;

/**
 * A lazy pipeline: each stage makes a new flow, and each {@link #reduce()} walks the source again.
 */
public interface IFlow<T> {
    <TOut> IFlow<TOut> map(Func1<T, TOut> convert);

    /**
     * Stages only describe the work; the predicate runs again on every reduce().
     */
    IFlow<T> filter(Predicate<T> filter);

    IFlow<T> skip(long nSkip);

    IFlow<T> take(long nTake);

    /**
     * Example: skipTake(2, 3) over 1 to 10 gives 3, 4 and 5.
     */
    IFlow<T> skipTake(long nSkip, long nTake);

    IFlow<T> takeWhile(Predicate<T> pred);

    IFlow<T> skipWhile(Predicate<T> pred);

    <TOut> IFlow<TOut> flatMap(Func1<T, IFlow<TOut>> convert);

    <TOut> IFlow<TOut> convert(Func1<Enumeration<T>, TOut> collect);

    IFlow<ILineList<T>> splitToBatches(int batchSize);

    IFlow<T> append(IFlow<T>... nextFlows);

    IFlow<T> init(Act1<Enumeration<T>> init);

    <R, TOut> IFlow<TOut> zipLeft(IFlow<R> rightFlow, Func2<T, R, TOut> combine);

    <R, TOut> IFlow<TOut> zipRight(IFlow<R> rightFlow, Func2<T, R, TOut> combine);

    <R, TOut> IFlow<TOut> zipShort(IFlow<R> rightFlow, Func2<T, R, TOut> combine);

    <R, TOut> IFlow<TOut> zipLong(IFlow<R> rightFlow, Func2<T, R, TOut> combine);

    /**
     * Opens the source and gives the one-shot reductions over it.
     */
    IReduce<T> reduce();
}
