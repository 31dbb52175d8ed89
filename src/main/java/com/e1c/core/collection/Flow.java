/*
 * Models a lazy, re-runnable sequence: a Flow holds only a factory that opens a fresh Enumeration,
 * and each operator returns a new Flow whose factory opens the upstream enumeration and wraps it.
 * Nothing is read until reduce() or a downstream run opens it, and each run builds a chain of
 * wrapping enumerations through which elements are pulled one at a time. Wrappers pass on or
 * recompute the source's enumeration properties (sizes, order, distinctness, comparator, skipping)
 * through EnumerationProps and close their source with MayClose. Checked exceptions from user
 * functions come out unchecked through ErrorWrap.
 */
package com.e1c.core.collection;

import com.e1c.base.collection.CloseableEnumerable;
import com.e1c.base.collection.CloseableEnumeration;
import com.e1c.base.collection.Enumerable;
import com.e1c.base.collection.ICanSkip;
import com.e1c.base.collection.IEnumerationProps;
import com.e1c.base.collection.IFlow;
import com.e1c.base.collection.IHaveEnumerationProps;
import com.e1c.base.collection.IKnownSize;
import com.e1c.base.collection.ILineList;
import com.e1c.base.collection.IMaxSize;
import com.e1c.base.collection.IOrdered;
import com.e1c.base.collection.IReduce;
import com.e1c.base.exception.ErrorWrap;
import com.e1c.base.funcs.Act1;
import com.e1c.base.funcs.Func1;
import com.e1c.base.funcs.Func2;
import com.e1c.base.funcs.Predicate;
import com.e1c.core.MayClose;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;

public class Flow<T> implements IFlow<T> {

    /**
     * Called once per run, and each call must open an independent enumeration, because every
     * derived flow calls it again whenever it is run.
     */
    final Enumerable<T> iter;

    /**
     * Shared by every empty() call whatever the element type; the unchecked cast in empty() holds
     * because this flow yields no elements.
     */
    public static final Flow EMPTY = Flow.of((CloseableEnumerable) () -> En.empty());

    public Flow(Enumerable<T> createIter) {
        // A null factory is treated as an empty sequence, so it does not fail later on the first
        // run.
        if (createIter == null)
            createIter = () -> En.empty();
        this.iter = createIter;
    }

    public static <T> Flow<T> of(final Enumerable<T> createIter) {
        return new Flow<>(createIter);
    }

    public static <T> Flow<T> of(final CloseableEnumerable<T> createIter) {
        return new Flow<>(createIter);
    }

    public static <T> Flow<T> empty() {
        return (Flow<T>) EMPTY;
    }

    @SafeVarargs
    public static <T> Flow<T> of(final T... items) {
        // Arrays.asList gives a view of the array and is made anew for each run, so changes to the
        // array before a run are seen by that run.
        return new Flow<>(() -> En.fromList(Arrays.asList(items)));
    }

    public static <T> Flow<T> of(final List<T> items) {
        return new Flow<>(() -> En.fromList(items));
    }

    public static <T> Flow<T> of(final ILineList<T> items) {
        return new Flow<>(() -> En.fromList(items));
    }

    public static <T> Flow<T> of(final Iterable<T> items) {
        return new Flow<>(() -> En.fromIter(items));
    }

    /**
     * The callback sees each freshly opened enumeration before any element is read, for example to
     * position it. If the callback throws, the enumeration is closed and the error is rethrown
     * unchecked, so the open source does not leak.
     */
    public IFlow<T> init(final Act1<Enumeration<T>> init) {
        return of((Enumerable) () -> {
            final var en = iter.getEnumeration();
            try {
                init.accept(en);
                return en;
            } catch (final Exception e) {
                MayClose.closeOne(en);
                throw ErrorWrap.toRuntimeException(e);
            }
        });
    }

    @Override
    public <TOut> IFlow<TOut> map(final Func1<T, TOut> convert) {
        return of((Enumerable) () -> En.map(iter.getEnumeration(), convert));
    }

    public <TOut> IFlow<TOut> flatMap(Func1<T, IFlow<TOut>> convert) {
        return of((CloseableEnumerable) () -> {
            // Drains the nested flow of one outer element fully before pulling the next outer
            // element.
            class _En extends NullEnumerationProps<TOut> implements CloseableEnumeration<TOut> {
                /**
                 * Starts empty so that the first hasMoreElements goes straight to pulling an outer
                 * element.
                 */
                IReduce<TOut> curNestedReduce = Reduce.empty();
                Enumeration<T> en;
                boolean isInfinityItems = false;

                _En(final Enumeration<T> en) {
                    this.en = en;
                    isInfinityItems = EnumerationProps.isInfinityItems(en);
                }

                @Override public boolean hasMoreElements() {
                    if (curNestedReduce.hasMoreElements())
                        return true;
                    try {
                        do {
                            curNestedReduce.close();
                            // Reset before convert is called, so that if convert or reduce throws,
                            // close sees an empty reduce and does not close the drained one a
                            // second time.
                            curNestedReduce = Reduce.empty();
                            if (!en.hasMoreElements())
                                return false;
                            T t = en.nextElement();
                            final IFlow<TOut> nestedFlow = convert.apply(t);
                            curNestedReduce  = nestedFlow.reduce();
                        } while (!curNestedReduce.hasMoreElements());
                        return true;
                    } catch (final Exception ex) {
                        throw ErrorWrap.toRuntimeException(ex);
                    }
                }

                /**
                 * Reads from the nested reduce that hasMoreElements positioned; without that call
                 * first, it reads from the current nested reduce and never advances the outer
                 * enumeration.
                 */
                @Override public TOut nextElement() {
                    try {
                        return curNestedReduce.nextElement();
                    } catch (final Exception ex) {
                        throw ErrorWrap.toRuntimeException(ex);
                    }
                }

                @Override public boolean isInfinityItems() {
                    return isInfinityItems;
                }

                @Override public void close() {
                    curNestedReduce.close();
                    MayClose.closeOne(en);
                }
            }
            return new _En(iter.getEnumeration());
        });
    }

    /**
     * Each nextElement hands the whole source enumeration to collect, which may consume several
     * elements: a collect that takes two at a time turns [1, 2, 3, 4] into two results. The result
     * has more elements for as long as the source does, so collect must consume at least one
     * element per call for the flow to end.
     */
    public <TOut> IFlow<TOut> convert(final Func1<Enumeration<T>, TOut> collect) {
        return of((CloseableEnumerable) () -> {
            final class _En extends NullEnumerationProps<T> implements CloseableEnumeration<TOut> {
                final Enumeration<T> en;

                _En(final Enumeration<T> en) {
                    this.en = Objects.requireNonNull(en);
                }

                @Override public boolean hasMoreElements() {
                    return en.hasMoreElements();
                }

                @Override public TOut nextElement() {
                    try {
                        return collect.apply(en);
                    } catch (Exception ex) {
                        throw ErrorWrap.toRuntimeException(ex);
                    }
                }

                @Override public boolean isInfinityItems() {
                    return EnumerationProps.isInfinityItems(en);
                }

                @Override public void close() {
                    MayClose.closeOne(en);
                }
            }
            return new _En(iter.getEnumeration());
        });
    }

    public IFlow<ILineList<T>> splitToBatches(final int batchSize) {
        return Flow.of((Enumerable) () -> En.splitToBatches(iter.getEnumeration(), batchSize));
    }

    public IFlow<T> filter(final Predicate<T> filter) {
        return of((CloseableEnumerable) () -> {
            final var it = iter.getEnumeration();
            // Looks one element ahead: hasMoreElements pulls until it finds a match and caches it,
            // and hasNextCalled marks the cache as valid so repeated queries do not advance the
            // source.
            class _En extends NullEnumerationProps<T> implements IHaveEnumerationProps<T>, CloseableEnumeration<T> {
                T curItem = null;
                boolean hasNextCalled = false;
                boolean hasNextValue = false;
                IMaxSize maxSize = null;

                Enumeration<T> en;
                IEnumerationProps<T> props;

                _En(final Enumeration<T> it) {
                    en = it;
                    props = EnumerationProps.of(it);
                    // After filtering, the source's known size is only an upper bound, so it is
                    // offered as a max size; a source that has only a max size leaves maxSize
                    // null.
                    if (props.asKnownSize() != null) {
                        final var knownSize = props.asKnownSize();
                        maxSize = new IMaxSize() {
                            @Override
                            public long maxSize() {
                                return knownSize.knownSize();
                            }
                        };
                    }
                }

                @Override
                public boolean hasMoreElements() {
                    if (hasNextCalled)
                        return hasNextValue;

                    hasNextCalled = true;
                    // Cleared first so that a source which runs out without a match reports false,
                    // and keeps reporting false on later calls.
                    hasNextValue = false;
                    try {
                        while (en.hasMoreElements()) {
                            curItem = en.nextElement();
                            if (filter.test(curItem)) {
                                hasNextValue = true;
                                break;
                            }
                        }
                        return hasNextValue;
                    } catch (final Exception ex) {
                        throw ErrorWrap.toRuntimeException(ex);
                    }
                }

                @Override
                public T nextElement() {
                    // Both branches return the cached match and clear hasNextCalled, so the next
                    // query pulls a new element instead of repeating this one.
                    if (hasNextCalled) {
                        if (!hasNextValue)
                            throw new NoSuchElementException("Error from Flow.filter.");
                        hasNextCalled = false;
                        return curItem;
                    } else {
                        if (!hasMoreElements())
                            throw new NoSuchElementException("Error from Flow.filter.");
                        hasNextCalled = false;
                        return curItem;
                    }
                }

                @Override public IMaxSize asMaxSize() {
                    return maxSize;
                }

                @Override public IOrdered asOrdered() {
                    return props.asOrdered();
                }

                @Override
                public boolean isDistinct() {
                    return props.isDistinct();
                }

                @Override
                public Comparator<T> asComparator() {
                    return props.asComparator();
                }

                @Override
                public void close() {
                    MayClose.closeOne(en);
                }
            }
            return new _En(it);
        });
    }

    public IFlow<T> skipTake(final long nSkip, final long nTake) {
        // The arguments are checked when the flow is built, not when it runs.
        if (nSkip < 0)
            throw new IllegalArgumentException("The argument 'nSkip' can not be less than 0.");
        if (nTake < 0)
            throw new IllegalArgumentException("The argument 'nTake' can not be less than 0.");
        return of((CloseableEnumerable) () -> {
            final var it = iter.getEnumeration();
            // A source that already is an EnumSkipTake goes to the constructor that takes one,
            // instead of being wrapped as a plain enumeration.
            if (it instanceof EnumSkipTake)
                return new EnumSkipTake<>((EnumSkipTake)it, nSkip, nTake);
            else
                return new EnumSkipTake<>(it, nSkip, nTake);
        });
    }

    public IFlow<T> skip(final long nSkip) {
        // Long.MAX_VALUE as the take count leaves the length unbounded in practice.
        return skipTake(nSkip, Long.MAX_VALUE);
    }

    public IFlow<T> take(final long nTake) {
        return of((CloseableEnumerable) () -> {
            final var it = iter.getEnumeration();
            class _En extends NullEnumerationProps<T> implements CloseableEnumeration<T> {
                ICanSkip oldCanSkip = null;
                ICanSkip newCanSkip = null;
                IKnownSize newKnownSize = null;
                IMaxSize newMaxSize = null;
                long nRest = nTake;
                final Enumeration<T> en;
                final IEnumerationProps<T> props;

                _En(final Enumeration<T> it) {
                    en = it;
                    props = EnumerationProps.of(it);
                    final var prevKnownSize = props.asKnownSize();

                    if (prevKnownSize != null) {
                        final var prevSize = prevKnownSize.knownSize();
                        final var rest = prevSize - nTake;
                        // Both branches compute min(nTake, source size), clamped at 0. A size of 5
                        // with nTake 8 gives rest -3, excess 3 and newSize 5; a size of 10 with
                        // nTake 3 gives rest 7, excess 0 and newSize 3. nRest starts at that
                        // count, so a known size stays exact.
                        final var newSize = Math.max(nTake - Math.max(-rest, 0), 0);
                        nRest = newSize;
                        newKnownSize = new KnownSize(newSize);
                    } else {
                        final var oldMaxSize = props.asMaxSize();
                        if (oldMaxSize != null) {
                            final var prevMaxSize = oldMaxSize.maxSize();
                            final var rest = prevMaxSize - nTake;
                            final var newMax = Math.max(nTake - Math.max(-rest, 0), 0);
                            nRest = newMax;
                            newMaxSize = new IMaxSize() {
                                @Override
                                public long maxSize() {
                                    return newMax;
                                }
                            };
                        } else {
                            // With no size information, the result is bounded only by nTake.
                            nRest = nTake;
                            newMaxSize = new IMaxSize() {
                                @Override
                                public long maxSize() {
                                    return nTake;
                                }
                            };
                        }
                    }
                    oldCanSkip = props.asCanSkip();
                    if (oldCanSkip != null)
                        newCanSkip = new ICanSkip() {
                            @Override
                            public boolean skip(final long n) throws Exception {
                                if (n > nRest)
                                    return false;
                                else if (oldCanSkip.skip(n)) {
                                    nRest -= n;
                                    return true;
                                } else
                                    return false;
                            }
                        };
                }

                @Override
                public boolean hasMoreElements() {
                    // The count is tested first, so once nRest is 0 the source is not queried
                    // again.
                    return (nRest > 0) && en.hasMoreElements();
                }

                @Override
                public T nextElement() {
                    if (nRest > 0) {
                        nRest--;
                        return en.nextElement();
                    } else
                        throw new NoSuchElementException();
                }

                @Override
                public Comparator<T> asComparator() {
                    return props.asComparator();
                }

                @Override
                public boolean isDistinct() {
                    return props.isDistinct();
                }

                @Override
                public IOrdered asOrdered() {
                    return props.asOrdered();
                }

                @Override
                public ICanSkip asCanSkip() {
                    return newCanSkip;
                }

                @Override
                public boolean isInfinityItems() {
                    // Reported as never infinite, since at most nTake elements come out.
                    return false;
                }

                @Override
                public IKnownSize asKnownSize() {
                    return newKnownSize;
                }

                @Override
                public IMaxSize asMaxSize() {
                    return newMaxSize;
                }

                @Override
                public void close() {
                    MayClose.closeOne(en);
                }
            }
            return new _En(it);
        });
    }

    public IFlow<T> takeWhile(final Predicate<T> pred) {
        return of((CloseableEnumerable) () -> {
            final var it = iter.getEnumeration();
            // Ends at the first element that fails the predicate; that element is taken from the
            // source and dropped. Because hasMoreCalled stays set after a false result, the flow
            // stays ended even if later source elements would pass.
            class _En extends NullEnumerationProps<T> implements CloseableEnumeration<T> {
                T nextElem = null;
                boolean hasMoreCalled = false;
                boolean hasMore = false;
                Enumeration<T> en;
                IEnumerationProps<T> props;

                _En(final Enumeration<T> it) {
                    en = it;
                    props = EnumerationProps.of(it);
                }

                @Override
                public boolean hasMoreElements() {
                    if (hasMoreCalled)
                        return hasMore;

                    hasMoreCalled = true;
                    hasMore = false;
                    if (en.hasMoreElements()) {
                        nextElem = en.nextElement();
                        try {
                            if (pred.test(nextElem))
                                hasMore = true;
                        } catch (Exception e) {
                            throw ErrorWrap.toRuntimeException(e);
                        }
                    }
                    return hasMore;
                }

                @Override
                public T nextElement() {
                    // Runs the lookahead when no result is cached, then clears the flag so the
                    // next query pulls a new element.
                    if (!hasMoreElements())
                        throw new NoSuchElementException();
                    hasMoreCalled = false;
                    return nextElem;
                }

                @Override
                public IOrdered asOrdered() {
                    return props.asOrdered();
                }

                @Override
                public boolean isInfinityItems() {
                    return false;
                }

                @Override
                public boolean isDistinct() {
                    return props.isDistinct();
                }

                @Override
                public Comparator<T> asComparator() {
                    return props.asComparator();
                }

                @Override
                public void close() {
                    MayClose.closeOne(en);
                }
            }
            return new _En(it);
        });
    }

    /**
     * Drops leading elements while the predicate holds; the first element that fails it and every
     * later element are yielded without testing again.
     */
    public IFlow<T> skipWhile(final Predicate<T> pred) {
        return of((CloseableEnumerable) () -> {
            final var it = iter.getEnumeration();
            class _En extends NullEnumerationProps<T> implements CloseableEnumeration<T> {
                T firstElem = null;
                boolean skipped = false;
                boolean hasFirst = false;
                Enumeration<T> en;
                IEnumerationProps<T> props;

                _En(final Enumeration<T> it) {
                    en = it;
                    props = EnumerationProps.of(it);
                }

                /**
                 * Runs once, on the first hasMoreElements or nextElement. The first failing
                 * element is held in firstElem, and hasFirst stays false if the source ran out
                 * while skipping.
                 */
                void skipLeading() {
                    skipped = true;
                    try {
                        while (en.hasMoreElements()) {
                            firstElem = en.nextElement();
                            if (!pred.test(firstElem)) {
                                hasFirst = true;
                                return;
                            }
                        }
                    } catch (Exception e) {
                        throw ErrorWrap.toRuntimeException(e);
                    }
                }

                @Override
                public boolean hasMoreElements() {
                    if (!skipped)
                        skipLeading();
                    // With [1, 2, 5, 1] and the test x < 3, 1 and 2 are dropped, 5 is held and
                    // returned first, and then the final 1 comes straight from the source without
                    // being tested.
                    return hasFirst || en.hasMoreElements();
                }

                @Override
                public T nextElement() {
                    if (!skipped)
                        skipLeading();
                    if (hasFirst) {
                        hasFirst = false;
                        return firstElem;
                    }
                    return en.nextElement();
                }

                @Override
                public IOrdered asOrdered() {
                    return props.asOrdered();
                }

                @Override
                public boolean isInfinityItems() {
                    return props.isInfinityItems();
                }

                @Override
                public boolean isDistinct() {
                    return props.isDistinct();
                }

                @Override
                public Comparator<T> asComparator() {
                    return props.asComparator();
                }

                @Override
                public void close() {
                    MayClose.closeOne(en);
                }
            }
            return new _En(it);
        });
    }

    public IFlow<T> append(final IFlow<T>... nextFlows) {
        // With nothing to append, this flow itself is returned, not a new one.
        if ((nextFlows == null) || (nextFlows.length == 0))
            return this;
        return Flow.of((Enumerable) () -> {
            // Slot 0 holds this flow's enumeration, and the appended flows fill slots 1 onward in
            // argument order.
            final Enumeration<T>[] its = new Enumeration[1 + nextFlows.length];
            its[0] = iter.getEnumeration();
            try {
                for (int i = 1; i <= nextFlows.length; i++) {
                    final IFlow<T> flow = nextFlows[i - 1];
                    // A Flow's factory is opened directly. Any other flow is run with reduce(),
                    // and a Reduce is unwrapped to its inner enumeration so the concatenation
                    // reads that enumeration directly.
                    if (flow instanceof Flow) {
                        its[i] = ((Flow<T>)flow).iter.getEnumeration();
                    } else {
                        IReduce<T> reduce = null;
                        try {
                            reduce = flow.reduce();
                        } catch (final Exception e) {
                            throw ErrorWrap.toRuntimeException(e);
                        }
                        if (reduce instanceof Reduce)
                            its[i] = ((Reduce<T>) reduce).en;
                        else
                            its[i] = reduce;
                    }
                }
            } catch (final RuntimeException e) {
                // The parts opened before the failure are closed.
                for (final Enumeration<T> it : its) MayClose.closeOne(e, it);
                throw e;
            }
            return new EnumConcatenated<>(its);
        });
    }

    /**
     * Pairs the elements of this flow and rightFlow for as long as this flow runs; a missing right
     * element is null.
     */
    public <RightIn, TOut> IFlow<TOut> zipLeft(final IFlow<RightIn> rightFlow, final Func2<T, RightIn, TOut> combine) {
        return zip(rightFlow, combine, true, false);
    }

    /**
     * Pairs the elements for as long as rightFlow runs; a missing left element is null.
     */
    public <RightIn, TOut> IFlow<TOut> zipRight(final IFlow<RightIn> rightFlow, final Func2<T, RightIn, TOut> combine) {
        return zip(rightFlow, combine, false, true);
    }

    /**
     * Pairs the elements until either flow ends.
     */
    public <RightIn, TOut> IFlow<TOut> zipShort(final IFlow<RightIn> rightFlow, final Func2<T, RightIn, TOut> combine) {
        return zip(rightFlow, combine, true, true);
    }

    /**
     * Pairs the elements until both flows have ended; the missing side is null.
     */
    public <RightIn, TOut> IFlow<TOut> zipLong(final IFlow<RightIn> rightFlow, final Func2<T, RightIn, TOut> combine) {
        return zip(rightFlow, combine, false, false);
    }

    /**
     * @param leftLimits  the end of this flow ends the result.
     * @param rightLimits the end of rightFlow ends the result; with neither, both must end.
     */
    <RightIn, TOut> IFlow<TOut> zip(final IFlow<RightIn> rightFlow, final Func2<T, RightIn, TOut> combine,
                                    final boolean leftLimits, final boolean rightLimits) {
        return of((CloseableEnumerable) () -> {
            class _En extends NullEnumerationProps<TOut> implements CloseableEnumeration<TOut> {
                final Enumeration<T> left;
                final Enumeration<RightIn> right;

                _En(final Enumeration<T> left, final Enumeration<RightIn> right) {
                    this.left = left;
                    this.right = right;
                }

                @Override
                public boolean hasMoreElements() {
                    // With both limits the result has the shorter length; with one limit it
                    // follows that side; with neither it runs until both sides have ended.
                    if (leftLimits && rightLimits)
                        return left.hasMoreElements() && right.hasMoreElements();
                    if (leftLimits)
                        return left.hasMoreElements();
                    if (rightLimits)
                        return right.hasMoreElements();
                    return left.hasMoreElements() || right.hasMoreElements();
                }

                @Override
                public TOut nextElement() {
                    if (!hasMoreElements())
                        throw new NoSuchElementException();
                    // Both sides advance together, and a side that has ended gives null: zipLong
                    // of [1, 2] with [a] yields (1, a) and then (2, null). Under zipLeft, the
                    // extra elements of a longer right flow are left unread.
                    final T l = left.hasMoreElements() ? left.nextElement() : null;
                    final RightIn r = right.hasMoreElements() ? right.nextElement() : null;
                    try {
                        return combine.apply(l, r);
                    } catch (final Exception e) {
                        throw ErrorWrap.toRuntimeException(e);
                    }
                }

                @Override
                public void close() {
                    MayClose.closeOne(left);
                    MayClose.closeOne(right);
                }
            }
            // Left is opened before right; if opening right throws, left is closed before the
            // error propagates.
            final Enumeration<T> left = iter.getEnumeration();
            try {
                final Enumeration<RightIn> right = (rightFlow instanceof Flow)
                        ? ((Flow<RightIn>) rightFlow).iter.getEnumeration()
                        : rightFlow.reduce();
                return new _En(left, right);
            } catch (final RuntimeException e) {
                MayClose.closeOne(left);
                throw e;
            }
        });
    }

    @Override
    public IReduce<T> reduce() {
        // Starts one run of the flow; each call opens a new enumeration from the factory.
        return Reduce.of(iter.getEnumeration());
    }
}
