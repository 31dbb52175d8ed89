/*
 * Builds java.util.Enumeration sources and adapts them to one another: arrays, lists, read lists,
 * sets, iterators, character sequences, suppliers and numeric ranges are each wrapped in a small
 * local class. Each wrapper also reports what it can do, such as known size, skipping, min/max
 * bounds, order and distinctness, through as...() methods that return null when a capability is
 * absent. Helpers such as addAll, forEach, toSet, contains and isAllTrue drain an enumeration. The
 * Enumerable and Iterable overloads fetch their own enumeration or iterator and pass it to
 * MayClose.closeOne in a finally block, while the Enumeration overloads leave closing to the
 * caller. Null or zero-length inputs to the fromX factories mostly map to the shared EMPTY
 * instance, and checked exceptions from callbacks are rethrown through
 * ErrorWrap.toRuntimeException.
 */
package com.e1c.core.collection;

import com.e1c.base.collection.CloseableEnumeration;
import com.e1c.base.collection.Enumerable;
import com.e1c.base.collection.ICanSkip;
import com.e1c.base.collection.ICollection;
import com.e1c.base.collection.IEnumerationProps;
import com.e1c.base.collection.IHaveEnumerationProps;
import com.e1c.base.collection.IKnownMax;
import com.e1c.base.collection.IKnownMin;
import com.e1c.base.collection.IKnownMinMax;
import com.e1c.base.collection.IKnownSize;
import com.e1c.base.collection.ILineList;
import com.e1c.base.collection.IMaxSize;
import com.e1c.base.collection.INestedEnumeration;
import com.e1c.base.collection.IOrdered;
import com.e1c.base.collection.IReadList;
import com.e1c.base.collection.InfinityItems;
import com.e1c.base.exception.ErrorWrap;
import com.e1c.base.funcs.Act1;
import com.e1c.base.funcs.Act2;
import com.e1c.base.funcs.Func1;
import com.e1c.base.funcs.Predicate;
import com.e1c.core.MayClose;
import com.e1c.core.order.DoubleComparator;
import com.e1c.core.order.IntComparator;
import com.e1c.core.order.LongComparator;
import com.e1c.meta.Nullable;

import java.io.Closeable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Holds the factory and helper methods. Most factories return a new object with its own cursor, so
 * two enumerations made from the same arguments advance independently. The exceptions are EMPTY
 * and inputs that are returned as they are.
 */
@SuppressWarnings("all")
public final class En {

    /**
     * One shared instance with no cursor state, so every caller of empty() can receive the same
     * object. It is declared raw so that it can be handed out for any element type.
     */
    @SuppressWarnings("all")
    static final CloseableEnumeration EMPTY = new EmptyEnumeration();

    /**
     * Unchecked conversion of the raw EMPTY to any element type. It never yields an element, so
     * the conversion can never produce a ClassCastException.
     */
    public static <T> CloseableEnumeration<T> empty() {
        return EMPTY;
    }

    /**
     * A null collection counts as empty. For example, null gives true, an empty list gives true
     * and a one-element list gives false.
     */
    public static <T> boolean isNullOrEmpty(Collection<T> c) {
        if (c == null) {
            return true;
        }
        return c.size() == 0;
    }

    /**
     * Exact negation of isNullOrEmpty, so null gives false rather than throwing.
     */
    public static <T> boolean isNotEmpty(Collection<T> c) {
        if (c == null) {
            return false;
        }
        return c.size() != 0;
    }

    /**
     * Pure unchecked reinterpretation with no per-element check. A wrong TOut shows up only later,
     * as a ClassCastException at the point where the caller uses an element.
     */
    public static <TIn, TOut> Enumeration<TOut> cast(Enumeration<TIn> en) {
        return (Enumeration<TOut>) en;
    }

    /**
     * Linear scan that consumes elements up to and including the first one equal by
     * Objects.equals, so a null value matches a null element. On a miss the enumeration is left
     * exhausted. It is not closed here.
     */
    public static <T> boolean contains(Enumeration<T> en, T value) {
        while (en.hasMoreElements()) {
            T o = en.nextElement();
            if (Objects.equals(o, value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * ArrayList-specific overload. It reserves room for all items once before adding them, so the
     * list grows at most once; for example, size 3 plus 5 items reserves 8. Java picks this
     * overload over the Collection one for ArrayList targets because it is more specific. Items
     * are cast to TOut unchecked, and a null array returns the target unchanged.
     */
    public static <TIn, TOut, TCollection extends ArrayList<TOut>> TCollection addAll(
            TCollection to,
            TIn... from) {
        if (from == null) {
            return to;
        }
        to.ensureCapacity(to.size() + from.length);
        for (TIn v : from) {
            to.add((TOut) v);
        }
        return to;
    }

    /**
     * General collection overload with the same null handling and unchecked casts as the ArrayList
     * one, but with no capacity reservation.
     */
    public static <TIn, TOut, TCollection extends Collection<TOut>> TCollection addAll(
            TCollection to,
            TIn... from) {
        if (from == null) {
            return to;
        }
        for (TIn v : from) {
            to.add((TOut) v);
        }
        return to;
    }

    /**
     * Drains the enumeration into the target without closing it. Ownership stays with the caller,
     * unlike the Enumerable overload below.
     */
    public static <TIn, TOut, TCollection extends Collection<TOut>> TCollection addAll(TCollection to,
                                                                                       @Nullable Enumeration<TIn> from) {
        if (from == null) {
            return to;
        }
        while (from.hasMoreElements()) {
            to.add((TOut) from.nextElement());
        }
        return to;
    }

    /**
     * Owns the enumeration it obtains. The finally block passes it to MayClose.closeOne even when
     * an add throws part way through.
     */
    public static <TIn, TOut, TCollection extends Collection<TOut>> TCollection addAll(TCollection to,
                                                                                       @Nullable Enumerable<TIn> from) {
        if (from == null) {
            return to;
        }
        Enumeration<TIn> en = from.getEnumeration();
        try {
            return addAll(to, en);
        } finally {
            MayClose.closeOne(en);
        }
    }

    /**
     * Drains the iterator into the target. A null iterator leaves the target unchanged.
     */
    public static <TIn, TOut, TCollection extends Collection<TOut>> TCollection addAll(
            TCollection to,
            Iterator<TIn> from) {
        if (from == null) {
            return to;
        }
        while (from.hasNext()) {
            to.add((TOut) from.next());
        }
        return to;
    }

    /**
     * Obtains the iterator itself and passes it to MayClose.closeOne afterwards, mirroring the
     * Enumerable overload.
     */
    public static <TIn, TOut, TCollection extends Collection<TOut>> TCollection addAll(
            TCollection to,
            @Nullable Iterable<TIn> from) {
        if (from == null) {
            return to;
        }
        Iterator<TIn> en = from.iterator();
        try {
            return addAll(to, en);
        } finally {
            MayClose.closeOne(en);
        }
    }

    /**
     * Enumerable form of forEach. It fetches the enumeration, delegates to the Enumeration
     * overload and releases it in finally.
     */
    public static <T> void forEach(Enumerable<T> en, Act1<T> next) {
        Enumeration<T> e = en.getEnumeration();
        try {
            forEach(e, next);
        } finally {
            MayClose.closeOne(e);
        }
    }

    /**
     * Indexed variant for Enumerable sources, with the same fetch, delegate and close pattern.
     */
    public static <T> void forEach(Enumerable<T> en, Act2<T, Integer> next) {
        Enumeration<T> e = en.getEnumeration();
        try {
            forEach(e, next);
        } finally {
            MayClose.closeOne(e);
        }
    }

    /**
     * Any exception, including one from hasMoreElements or nextElement, is passed through
     * ErrorWrap.toRuntimeException, so callers only ever see unchecked exceptions. This allows
     * Act1 to throw checked exceptions.
     */
    public static <T> void forEach(Enumeration<T> en, Act1<T> next) {
        try {
            while (en.hasMoreElements()) {
                T item = en.nextElement();
                next.accept(item);
            }
        } catch (Exception e) {
            throw ErrorWrap.toRuntimeException(e);
        }
    }

    /**
     * Passes a zero-based position with each item. For example, items a, b give (a, 0) then (b,
     * 1). The counter is an int, boxed to Integer for Act2.
     */
    public static <T> void forEach(Enumeration<T> en, Act2<T, Integer> next) {
        try {
            int i = 0;
            while (en.hasMoreElements()) {
                T item = en.nextElement();
                next.accept(item, i++);
            }
        } catch (Exception e) {
            throw ErrorWrap.toRuntimeException(e);
        }
    }

    /**
     * Predicate form for Enumerable sources. It closes the enumeration even when the predicate
     * stops the walk early.
     */
    public static <T> void forEach(Enumerable<T> en, Predicate<T> next) {
        Enumeration<T> e = en.getEnumeration();
        try {
            forEach(e, next);
        } finally {
            MayClose.closeOne(e);
        }
    }

    /**
     * Stops at the first item for which the predicate returns false; later items are left unread.
     * For example, items 1, 2, 3 with test x < 2 visit 1 and 2, and 3 stays in the enumeration.
     */
    public static <T> void forEach(Enumeration<T> en, Predicate<T> next) {
        try {
            while (en.hasMoreElements()) {
                T item = en.nextElement();
                if (!next.test(item)) {
                    return;
                }
            }
        } catch (Exception e) {
            throw ErrorWrap.toRuntimeException(e);
        }
    }

    /**
     * Wraps the array through Arrays.asList, which is a view backed by the array, so no copy is
     * made. The array itself is recorded as the originalObject.
     */
    public static <T> Enumeration<T> fromArray(T... arr) {
        if (arr == null) {
            return empty();
        }
        if (arr.length == 0) {
            return empty();
        }
        return fromList(Arrays.asList(arr), arr);
    }

    /**
     * Accepts any object. A primitive array gets a boxing enumerator, a reference array goes
     * through fromArray, and a non-array value becomes a one-element enumeration because
     * Arrays.asList(arr) receives it as a single varargs element.
     */
    public static Enumeration<Object> fromUnknownArray(Object arr) {
        if (arr == null) {
            return empty();
        }
        Class<?> c = arr.getClass();
        if (c.isArray()) {
            // Primitive component types such as int or double cannot be cast to Object[], so these
            // arrays are read reflectively instead.
            if (c.getComponentType().isPrimitive()) {
                // The length is read once, and count stays fixed, because a Java array never
                // changes length.
                int len = Array.getLength(arr);
                if (len == 0) {
                    return empty();
                }
                // Local enumerator over a primitive array that also reports its size and supports
                // skipping. Its state is a single index into the array.
                final class _En extends NullEnumerationProps<Object>
                        implements Enumeration<Object>, ICanSkip, IKnownSize, IMaxSize, ICollection {

                    int index = 0;
                    int count = len;

                    @Override
                    public boolean hasMoreElements() {
                        return index < count;
                    }

                    @Override
                    public Object nextElement() {
                        // Array.get boxes each element. For example, an int[] holding 4, 5 yields
                        // Integer 4 and then Integer 5.
                        return Array.get(arr, index++);
                    }

                    @Override
                    public boolean skip(long n) throws Exception {
                        // Allows landing exactly at the end. With count 5 and index 3, skip(2)
                        // returns true and leaves index 5, while skip(3) returns false and leaves
                        // index unchanged.
                        if ((index + n) <= count) {
                            index += n;
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public int knownSize() {
                        return count;
                    }

                    @Override
                    public long knownSizeLong() {
                        return count;
                    }

                    @Override
                    public long maxSize() {
                        return count;
                    }

                    @Override
                    public IMaxSize asMaxSize() {
                        return this;
                    }

                    @Override
                    public IKnownSize asKnownSize() {
                        return this;
                    }

                    @Override
                    public boolean isInfinityItems() {
                        return false;
                    }

                    @Override
                    public ICanSkip asCanSkip() {
                        return this;
                    }

                    /**
                     * Exposes the primitive array itself rather than a boxed copy.
                     */
                    @Override
                    public Object originalObject() {
                        return arr;
                    }
                }
                ;
                return new _En();
            }
            // Any reference array, whatever its component type, is an Object[] at run time, so
            // this cast holds.
            return fromArray((Object[]) arr);
        }
        // Not an array, so the value is wrapped as a single-element list.
        return fromList(Arrays.asList(arr));
    }

    /**
     * Vacuously true for an empty enumeration. It stops consuming at the first failing element,
     * and checked exceptions from the test are rethrown unchecked.
     */
    public static <T> boolean isAllTrue(Enumeration<T> en, Predicate<T> test) {
        try {
            T e;
            while (en.hasMoreElements()) {
                e = en.nextElement();
                if (!test.test(e)) {
                    return false;
                }
            }
            return true;
        } catch (Exception ex) {
            throw ErrorWrap.toRuntimeException(ex);
        }
    }

    /**
     * Dispatches on the concrete type. A List gets the index-based enumerator, an object that is
     * already an Enumeration is returned as itself with its current cursor, and an Enumerable
     * supplies its own enumeration. The null check can come after these tests because instanceof
     * is false for null.
     */
    public static <T> Enumeration<T> fromIter(Iterable<T> iterable) {
        if (iterable instanceof List) {
            return fromList((List<T>) iterable);
        }
        if (iterable instanceof Enumeration) {
            return (Enumeration) iterable;
        }
        if (iterable instanceof Enumerable) {
            return ((Enumerable<T>) iterable).getEnumeration();
        }
        if (iterable == null) {
            return empty();
        }

        // Properties for a plain Iterable: it reports a known size computed once from the Iterable
        // and records the Iterable as the originalObject.
        final class _Props extends NullEnumerationProps<T> {
            IKnownSize knownSize = KnownSize.of(iterable);

            @Override
            public IKnownSize asKnownSize() {
                return knownSize;
            }

            @Override
            public Object originalObject() {
                return iterable;
            }
        }
        ;
        return fromIter(iterable.iterator(), new _Props());
    }

    /**
     * An iterator that is also an Enumeration is returned unchanged, so its cursor is shared with
     * the caller.
     */
    public static <T> Enumeration<T> fromIter(Iterator<T> it) {
        if (it instanceof Enumeration) {
            return (Enumeration<T>) it;
        }
        return fromIter(it, null);
    }

    /**
     * Explicit props take precedence. Only when none are passed and the iterator carries props of
     * its own are those reused; otherwise itProps may be null and the wrapper exposes no props
     * interface.
     */
    public static <T> Enumeration<T> fromIter(Iterator<T> it, IEnumerationProps<T> props) {
        IEnumerationProps<T> itProps = (it instanceof IHaveEnumerationProps && props == null) ? ((IHaveEnumerationProps<T>) it).getProps() : props;

        // Base adapter that forwards hasMoreElements and nextElement to hasNext and next. The
        // subclasses below add props and close support.
        class _En implements Enumeration<T>, ICollection {
            Iterator<T> it;

            public _En(Iterator<T> it) {
                this.it = it;
            }

            @Override
            public boolean hasMoreElements() {
                return this.it.hasNext();
            }

            @Override
            public T nextElement() {
                return this.it.next();
            }
        }
        ;
        // Chooses one of four wrapper classes from two yes/no facts, whether props exist and
        // whether the iterator is AutoCloseable. Callers that test instanceof Closeable or
        // IHaveEnumerationProps therefore see only the capabilities that really exist.
        if (itProps != null) {

            class _En_Props extends _En implements IHaveEnumerationProps<T> {

                _En_Props(Iterator<T> it) {
                    super(it);
                }

                @Override
                public IEnumerationProps getProps() {
                    return itProps;
                }
            }
            ;
            if (it instanceof AutoCloseable) {

                final class _En_Props_Closable extends _En_Props implements Closeable {

                    _En_Props_Closable(Iterator<T> it) {
                        super(it);
                    }

                    @Override
                    public void close() {
                        // Closing the wrapper passes the wrapped iterator to MayClose.closeOne,
                        // which is why this variant is chosen only for AutoCloseable iterators.
                        MayClose.closeOne(this.it);
                    }
                }
                ;
                return new _En_Props_Closable(it);
            }
            return new _En_Props(it);
        }
        // Without props, the only remaining choice is whether to expose close().
        if (it instanceof AutoCloseable) {

            final class _En_Closable extends _En implements Closeable {

                _En_Closable(Iterator<T> it) {
                    super(it);
                }

                @Override
                public void close() {
                    MayClose.closeOne(this.it);
                }
            }
            ;
            return new _En_Closable(it);
        }
        return new _En(it);
    }

    /**
     * Returns the enumeration itself when it already implements Iterator. Otherwise the adapter
     * has no remove override, so the Iterator default throws UnsupportedOperationException.
     */
    public static <T> Iterator<T> toIter(Enumeration<T> en) {
        if (en instanceof Iterator) {
            return (Iterator) en;
        }
        final class _It implements Iterator<T>, ICollection {
            @Override
            public boolean hasNext() {
                return en.hasMoreElements();
            }

            @Override
            public T next() {
                return en.nextElement();
            }
        }
        ;

        return new _It();
    }

    /**
     * Sizes the set from the reported known size when that is positive, and otherwise uses 16, the
     * HashSet default. For example, a known size of 100 gives initial capacity 100. Duplicates
     * collapse, and the enumeration is drained but not closed.
     */
    public static <T> HashSet<T> toSet(Enumeration<T> en) {
        int size = KnownSize.getKnownSize(en);
        HashSet<T> set = new HashSet<T>(size > 0 ? size : 16);
        while (en.hasMoreElements()) {
            set.add(en.nextElement());
        }
        return set;
    }

    /**
     * Owns the enumeration fetched from the Enumerable and closes it in finally after building the
     * set.
     */
    public static <T> HashSet<T> toSet(Enumerable<T> en) {
        Enumeration<T> e = en.getEnumeration();
        try {
            return toSet(e);
        } finally {
            MayClose.closeOne(e);
        }
    }

    /**
     * Call synchronized the outside enumeration
     *
     * @param en The enumeration
     */
    public static <T> Supplier<T> toSyncSupplier(Enumeration<T> en) {
        // Uses the enumeration itself as the lock, so other code that synchronizes on the same
        // enumeration is serialized with this supplier.
        return toSyncSupplier(en, en);
    }

    /**
     * Call synchronized the outside enumeration
     *
     * @param en         The enumeration
     * @param syncObject A sync object
     */
    public static <T> Supplier<T> toSyncSupplier(Enumeration<T> en, Object syncObject) {
        // A null enumeration becomes the empty one, so the supplier then always yields null; with
        // no lock object given either, it locks on that empty one.
        if (en == null) {
            en = empty();
            if (syncObject == null) syncObject = en;
        }

        // Each get performs the check and the take under one lock. Two threads therefore cannot
        // both see hasMoreElements true and then race for a single last element. Null signals
        // exhaustion and cannot be told apart from a null element.
        class Sup implements Supplier<T> {
            final Enumeration<T> en;
            final Object sync;

            public Sup(Enumeration<T> en, Object syncObject) {
                this.en = en;
                this.sync = syncObject;
            }

            @Override
            public T get() {
                synchronized (sync) {
                    if (en.hasMoreElements()) {
                        return en.nextElement();
                    }
                    return null;
                }
            }
        }
        ;
        // The returned supplier implements Closeable only when the source enumeration is
        // AutoCloseable.
        if (en instanceof AutoCloseable) {

            final class CloseableSup extends Sup implements Closeable {

                public CloseableSup(Enumeration<T> en, Object syncObject) {
                    super(en, syncObject);
                }

                @Override
                public void close() {
                    // Closes the underlying enumeration, not the lock object.
                    MayClose.closeOne(this.en);
                }
            }
            ;
            return new CloseableSup(en, syncObject);
        }
        return new Sup(en, syncObject);
    }

    /**
     * The list serves as its own originalObject.
     */
    public static <T> Enumeration<T> fromList(List<T> list) {
        return fromList(list, list);
    }

    /**
     * Null or empty lists return EMPTY. Otherwise the enumerator reads the list live: size() is
     * called again on each check, so it follows the list's current length instead of a snapshot.
     */
    public static <T> Enumeration<T> fromList(List<T> list, Object originalObject) {
        if (list == null || list.size() == 0) return empty();
        final class _It extends NullEnumerationProps<T> implements Enumeration<T>,
                ICanSkip,
                IKnownSize,
                IMaxSize,
                ICollection {

            /**
             * The only cursor state; each nextElement reads list.get at this index and then
             * increments it.
             */
            int index = 0;

            @Override
            public boolean hasMoreElements() {
                return index < list.size();
            }

            @Override
            public T nextElement() {
                return list.get(index++);
            }

            /**
             * With a size of 4 and index 1, skip(3) moves to 4 and returns true, while skip(4)
             * returns false and does not move.
             */
            public boolean skip(long n) throws Exception {
                if ((index + n) <= list.size()) {
                    index += n;
                    return true;
                }
                return false;
            }

            public int knownSize() {
                return list.size();
            }

            public long knownSizeLong() {
                return list.size();
            }

            @Override
            public long maxSize() {
                return list.size();
            }

            @Override
            public IMaxSize asMaxSize() {
                return this;
            }

            @Override
            public IKnownSize asKnownSize() {
                return this;
            }

            public boolean isInfinityItems() {
                return false;
            }

            public ICanSkip asCanSkip() {
                return this;
            }

            /**
             * Returns whatever the caller passed, which for an array source is the array rather
             * than the list view.
             */
            @Override
            public Object originalObject() {
                return originalObject;
            }
        }
        ;
        return new _It();
    }

    /**
     * The read list serves as its own originalObject.
     */
    public static <T> Enumeration<T> fromReadList(IReadList<T> list) {
        return fromReadList(list, list);
    }

    /**
     * A null read list, or one whose knownSize() is 0, returns EMPTY. Otherwise the index is a
     * long and bounds come from knownSizeLong, so lists longer than the int range can be walked.
     */
    public static <T> Enumeration<T> fromReadList(IReadList<T> list, Object originalObject) {
        if (list == null) {
            return empty();
        }
        if (list.knownSize() == 0) {
            return empty();
        }
        final class _En extends EnumerationProps<T> implements Enumeration<T>,
                ICanSkip,
                IKnownSize,
                ICollection {

            _En() {
                // The list is handed to the EnumerationProps base constructor.
                super(list);
            }

            long index = 0;

            @Override
            public boolean hasMoreElements() {
                return index < list.knownSizeLong();
            }

            @Override
            public T nextElement() {
                // IReadList.get may throw a checked exception, which is rethrown unchecked because
                // Enumeration.nextElement cannot declare one.
                try {
                    return list.get(index++);
                } catch (Exception e) {
                    throw ErrorWrap.toRuntimeException(e);
                }
            }

            /**
             * Same landing rule as the other skips: index plus n may equal the size but not exceed
             * it.
             */
            public boolean skip(long n) throws Exception {
                if ((index + n) <= list.knownSizeLong()) {
                    index += n;
                    return true;
                }
                return false;
            }

            public int knownSize() {
                return list.knownSize();
            }

            public long knownSizeLong() {
                return list.knownSizeLong();
            }

            @Override
            public IKnownSize asKnownSize() {
                return this;
            }

            public boolean isInfinityItems() {
                return false;
            }

            public ICanSkip asCanSkip() {
                return this;
            }
        }
        ;
        return new _En();
    }

    /**
     * Enumerates a Set through its iterator. The props mark it distinct because a Set holds no
     * duplicates, and report a size computed once from the set.
     */
    public static <T> Enumeration<T> fromSet(Set<T> set) {
        if (set == null) {
            return empty();
        }
        final class SetProps extends NullEnumerationProps<T> {
            IKnownSize knownSize = KnownSize.of(set);

            @Override
            public IKnownSize asKnownSize() {
                return knownSize;
            }

            @Override
            public boolean isDistinct() {
                return true;
            }
        }
        ;
        return fromIter(set.iterator(), new SetProps());
    }

    /**
     * Convenience overload that draws from a new unseeded Random.
     */
    public static Enumeration<Long> randomNumbers(long includedMin, long excludedMax, long count) {
        return randomNumbers(new Random(), includedMin, excludedMax, count);
    }

    /**
     * Yields count values meant to lie between includedMin and excludedMax - 1, taking the
     * absolute remainder of nextLong by the range. For example, with min 10 and max 15 the range
     * is 5; a draw of -7 gives -7 % 5 = -2, abs 2, so the value is 12.
     */
    public static Enumeration<Long> randomNumbers(Random rnd, long includedMin, long excludedMax, long count) {
        final class _En extends NullEnumerationProps<Long> implements Enumeration<Long>, IKnownSize, IKnownMinMax<Long> {
            long rest = count;
            long range = excludedMax - includedMin;

            @Override
            public boolean hasMoreElements() {
                return rest > 0L;
            }

            @Override
            public Long nextElement() {
                rest--;
                return includedMin + Math.abs(rnd.nextLong() % range);
            }

            @Override
            public int knownSize() {
                // Math.toIntExact throws ArithmeticException when count does not fit in an int;
                // knownSizeLong has no such limit.
                return Math.toIntExact(count);
            }

            @Override
            public long knownSizeLong() {
                return count;
            }

            @Override
            public Long getMax() {
                // Reports the bounds of possible values, not of the values actually drawn. For
                // example, an excludedMax of 15 gives 14.
                return excludedMax - 1L;
            }

            @Override
            public Long getMin() {
                return includedMin;
            }

            @Override
            public IKnownMinMax<Long> asKnownMinMax() {
                return this;
            }

            @Override
            public IKnownMin<Long> asKnownMin() {
                return this;
            }

            @Override
            public IKnownMax<Long> asKnownMax() {
                return this;
            }

            @Override
            public IKnownSize asKnownSize() {
                return this;
            }
        }
        ;
        return new _En();
    }

    /**
     * Creates an infinite enumeration which generates items by the supplier.
     */
    static public <T> Enumeration<T> fromSupplier(com.e1c.base.funcs.Supplier<T> supplier) {
        // Never ends: hasMoreElements is always true, so consumers must stop on their own, for
        // example by taking a fixed count.
        final class _It extends NullEnumerationProps<T> implements Enumeration<T>, InfinityItems {
            @Override
            public boolean hasMoreElements() {
                return true;
            }

            @Override
            public T nextElement() {
                try {
                    return supplier.get();
                } catch (Exception e) {
                    throw ErrorWrap.toRuntimeException(e);
                }
            }

            @Override
            public boolean isInfinityItems() {
                return true;
            }
        }
        ;
        return new _It();
    }

    /**
     * Creates an enumeration which generates items by the supplier.
     * Returns items until the count of items reach the itemsCount.
     * Can be used for the random numbers generation.
     */
    static public <T> Enumeration<T> fromSupplier(long itemCount, com.e1c.base.funcs.Supplier<T> supplier) {

        // Stops after itemCount calls to the supplier. Both the size reports return itemCount
        // without calling it.
        final class _En extends NullEnumerationProps<T>
                implements Enumeration<T>,
                IKnownSize,
                ICollection {
            long count = 0;

            @Override
            public boolean hasMoreElements() {
                return count < itemCount;
            }

            @Override
            public T nextElement() {
                // The post-increment checks the old count, so with itemCount 2 the first two calls
                // reach the supplier and the third throws NoSuchElementException.
                if ((count++) >= itemCount) {
                    throw new NoSuchElementException();
                }
                try {
                    return supplier.get();
                } catch (Exception e) {
                    throw ErrorWrap.toRuntimeException(e);
                }
            }

            @Override
            public int knownSize() {
                return Math.toIntExact(itemCount);
            }

            @Override
            public long knownSizeLong() {
                return itemCount;
            }

            @Override
            public IKnownSize asKnownSize() {
                return this;
            }
        }
        ;
        return new _En();
    }

    /**
     * Creates an infinite enumeration which is generated by the starting value and the function.
     */
    static public <T> Enumeration<T> fromSupplier(T first, Func1<T, T> next) {

        // Produces first, next(first), next(next(first)) and so on without end. For example, first
        // 1 with x -> x * 3 yields 1, 3, 9.
        final class _It extends NullEnumerationProps<T>
                implements Enumeration<T>,
                InfinityItems,
                IKnownMin<T> {
            T cur = first;

            @Override
            public boolean hasMoreElements() {
                return true;
            }

            @Override
            public T nextElement() {
                T c = cur;
                try {
                    // The following value is computed before the current one is returned, so next
                    // runs one step ahead. If next throws, cur is unchanged and a later call
                    // retries the same step.
                    cur = next.apply(cur);
                    return c;
                } catch (Exception e) {
                    throw ErrorWrap.toRuntimeException(e);
                }
            }

            @Override
            public boolean isInfinityItems() {
                return true;
            }

            @Override
            public IKnownMin<T> asKnownMin() {
                return this;
            }

            @Override
            public T getMin() {
                // Reports first as the minimum whatever next produces.
                return first;
            }
        }
        ;
        return new _It();
    }

    /**
     * Creates an enumeration which is generated by the starting value and the function.
     * Returns items until the count of items reach the itemsCount.
     */
    static public <T> Enumeration<T> fromSupplier(T first, long itersNumber, Func1<T, T> func) {

        // Bounded version of the iteration. For example, first 1, three iterations and x -> x * 2
        // yield 1, 2, 4; func is called three times, and its last result, 8, is never returned.
        final class _En extends NullEnumerationProps<T>
                implements Enumeration<T>,
                IKnownSize,
                ICollection {
            long count = 0;
            T cur = first;
            IKnownMin<T> knownMin = null;

            public _En() {
                // A minimum is reported only when at least one element will be produced; with zero
                // iterations, asKnownMin returns null.
                if (itersNumber > 0) {
                    knownMin = new IKnownMin<T>() {
                        @Override
                        public T getMin() {
                            return first;
                        }
                    };
                }
            }

            @Override
            public boolean hasMoreElements() {
                return count < itersNumber;
            }

            @Override
            public T nextElement() {
                count++;
                T c = cur;
                try {
                    cur = func.apply(cur);
                    return c;
                } catch (Exception e) {
                    throw ErrorWrap.toRuntimeException(e);
                }
            }

            public int knownSize() {
                return Math.toIntExact(itersNumber);
            }

            public long knownSizeLong() {
                return itersNumber;
            }

            @Override
            public IKnownSize asKnownSize() {
                return this;
            }

            @Override
            public boolean isInfinityItems() {
                return false;
            }

            @Override
            public IKnownMin<T> asKnownMin() {
                return knownMin;
            }
        }
        ;
        return new _En();
    }

    public static Enumeration<Long> fromRange(long first, long step) {

        // Infinite arithmetic progression. For example, first 5 and step 3 yield 5, 8, 11 and so
        // on.
        final class _En extends NullEnumerationProps<Long>
                implements Enumeration<Long>,
                InfinityItems,
                ICanSkip,
                IKnownMin<Long> {
            long cur = first;
            IOrdered ordered = null;
            boolean distinct = false;

            public _En() {
                // A nonzero step means every value differs and the sequence has a direction. A
                // zero step repeats first forever, so it is neither distinct nor ordered.
                if (step > 0 || step < 0) {
                    distinct = true;
                    ordered = new IOrdered() {
                        @Override
                        public boolean ascending() {
                            return step > 0;
                        }
                    };
                }
            }

            @Override
            public boolean hasMoreElements() {
                return true;
            }

            @Override
            public Long nextElement() {
                long c = cur;
                cur += step;
                return c;
            }

            @Override
            public boolean skip(long n) throws Exception {
                // Jumps by step * n without any bound, since the sequence never ends. For example,
                // after reading 5 with step 3, cur is 8, and skip(2) makes the next value 14.
                cur += (step * n);
                return true;
            }

            @Override
            public IOrdered asOrdered() {
                return ordered;
            }

            @Override
            public boolean isInfinityItems() {
                return true;
            }

            @Override
            public ICanSkip asCanSkip() {
                return this;
            }

            @Override
            public IKnownMin asKnownMin() {
                // A negative step has no smallest value.
                return step >= 0 ? this : null;
            }

            @Override
            public boolean isDistinct() {
                return distinct;
            }

            @Override
            public Long getMin() {
                return first;
            }

            @Override
            public Comparator<Long> asComparator() {
                // Values are compared with the shared long comparator.
                return LongComparator.getInstance();
            }
        }
        ;
        return new _En();
    }

    public static Enumeration<Long> fromRange(long first, long step, long itersNumber) {

        // Counted arithmetic progression that implements IEnumerationProps directly instead of
        // extending a props base.
        final class _En implements Enumeration<Long>,
                IKnownSize,
                ICanSkip,
                ICollection,
                IEnumerationProps<Long> {
            long count = 0;
            long cur = first;
            IOrdered ordered = null;
            boolean distinct = false;
            IKnownMinMax<Long> knownMinMax = null;

            public _En() {
                if (step > 0 || step < 0) {
                    distinct = true;
                    ordered = new IOrdered() {
                        @Override
                        public boolean ascending() {
                            return step > 0;
                        }
                    };
                }
                // Bounds are taken from the first and last elements, where the last is first +
                // step * (itersNumber - 1). For example, first 10, step -3 and 4 items give a last
                // value of 1, so min is 1 and max is 10.
                if(itersNumber > 0) {
                    knownMinMax = new IKnownMinMax<Long>() {
                        @Override
                        public Long getMin() {
                            return Math.min(first, first + step * (itersNumber - 1L));
                        }

                        @Override
                        public Long getMax() {
                            return Math.max(first, first + step * (itersNumber - 1L));
                        }
                    };
                }
            }

            @Override
            public boolean hasMoreElements() {
                return count < itersNumber;
            }

            @Override
            public Long nextElement() {
                count++;
                long c = cur;
                cur += step;
                return c;
            }

            public int knownSize() {
                return Math.toIntExact(itersNumber);
            }

            public long knownSizeLong() {
                return itersNumber;
            }

            @Override
            public boolean skip(long n) throws Exception {
                // Refuses to skip past the end and leaves the state unchanged. For example, with 4
                // items and 1 read, skip(3) succeeds and exhausts the enumeration, while skip(4)
                // returns false.
                if ((itersNumber - count) < n) {
                    return false;
                }
                cur += (step * n);
                count += n;
                return true;
            }

            /**
             * No separate maximum-size capability is reported; the exact size is available through
             * asKnownSize.
             */
            @Override
            public IMaxSize asMaxSize() {
                return null;
            }

            @Override
            public IKnownSize asKnownSize() {
                return this;
            }

            @Override
            public IOrdered asOrdered() {
                return ordered;
            }

            @Override
            public boolean isInfinityItems() {
                return false;
            }

            @Override
            public ICanSkip asCanSkip() {
                return this;
            }

            @Override
            public IKnownMinMax<Long> asKnownMinMax() {
                return knownMinMax;
            }

            @Override
            public IKnownMin<Long> asKnownMin() {
                return knownMinMax;
            }

            @Override
            public IKnownMax<Long> asKnownMax() {
                return knownMinMax;
            }

            @Override
            public boolean isDistinct() {
                return distinct;
            }

            @Override
            public Comparator<Long> asComparator() {
                return LongComparator.getInstance();
            }

            /**
             * The sequence is computed on the fly, so there is no backing object to expose.
             */
            @Override
            public Object originalObject() {
                return null;
            }

            public IEnumerationProps<Long> getProps() {
                return this;
            }
        }
        ;
        return new _En();
    }

    public static Enumeration<Integer> fromRange(int first, int step) {

        // int counterpart of the infinite long progression. It implements the full props interface
        // itself and returns null for the size and max capabilities that an endless sequence
        // lacks.
        final class _En implements Enumeration<Integer>,
                InfinityItems,
                ICanSkip,
                IEnumerationProps<Integer>,
                IKnownMin<Integer> {
            int cur = first;
            IOrdered ordered = null;
            boolean distinct = false;

            public _En() {
                if (step > 0 || step < 0) {
                    distinct = true;
                    ordered = new IOrdered() {

                        @Override
                        public boolean ascending() {
                            return step > 0;
                        }
                    };
                }
            }

            @Override
            public boolean hasMoreElements() {
                return true;
            }

            @Override
            public Integer nextElement() {
                int c = cur;
                cur += step;
                return c;
            }

            @Override
            public boolean skip(long n) throws Exception {
                // step * n is computed as a long, and the compound assignment narrows the result
                // back to int implicitly.
                cur += (step * n);
                return true;
            }

            @Override
            public IMaxSize asMaxSize() {
                return null;
            }

            @Override
            public IKnownSize asKnownSize() {
                return null;
            }

            @Override
            public IOrdered asOrdered() {
                return ordered;
            }

            @Override
            public boolean isInfinityItems() {
                return true;
            }

            @Override
            public ICanSkip asCanSkip() {
                return this;
            }

            @Override
            public IKnownMinMax<Integer> asKnownMinMax() {
                return null;
            }

            @Override
            public IKnownMin<Integer> asKnownMin() {
                // A negative step has no smallest value.
                return step >= 0 ? this : null;
            }

            @Override
            public IKnownMax<Integer> asKnownMax() {
                return null;
            }

            @Override
            public boolean isDistinct() {
                return distinct;
            }

            @Override
            public Integer getMin() {
                return first;
            }

            @Override
            public Comparator<Integer> asComparator() {
                return IntComparator.getInstance();
            }

            public IEnumerationProps<Integer> getProps() {
                return this;
            }

            @Override
            public Object originalObject() {
                return null;
            }
        }
        ;

        return new _En();
    }

    public static Enumeration<Integer> fromRange(int first, int step, int count) {

        // int counterpart of the counted progression. The element count is an int, so knownSize
        // needs no range check.
        final class _En implements Enumeration<Integer>,
                ICanSkip,
                ICollection,
                IKnownSize,
                IEnumerationProps<Integer> {

            int index = 0;
            int cur = first;
            IOrdered ordered = null;
            boolean distinct = false;
            IKnownMinMax<Integer> knownMinMax = null;

            public _En() {
                if (step > 0 || step < 0) {
                    distinct = true;
                    ordered = new IOrdered() {
                        @Override
                        public boolean ascending() {
                            return step > 0;
                        }
                    };
                }
                // Bounds come from the first and last elements, as in the long version. For
                // example, first 0, step 2 and count 3 give min 0 and max 4.
                if(count > 0) {
                    knownMinMax = new IKnownMinMax<Integer>() {
                        @Override
                        public Integer getMin() {
                            return Math.min(first, first + step * (count - 1));
                        }

                        @Override
                        public Integer getMax() {
                            return Math.max(first, first + step * (count - 1));
                        }
                    };
                }
            }

            @Override
            public boolean hasMoreElements() {
                return index < count;
            }

            @Override
            public Integer nextElement() {
                index++;
                int c = cur;
                cur += step;
                return c;
            }

            @Override
            public boolean skip(long n) throws Exception {
                // count - index is the number of elements left; a skip larger than that returns
                // false and changes nothing.
                if ((count - index) < n) {
                    return false;
                }
                cur += (step * n);
                index += n;
                return true;
            }

            @Override
            public int knownSize() {
                return count;
            }

            @Override
            public long knownSizeLong() {
                return count;
            }

            @Override
            public IMaxSize asMaxSize() {
                return null;
            }

            @Override
            public IKnownSize asKnownSize() {
                return this;
            }

            @Override
            public IOrdered asOrdered() {
                return ordered;
            }

            @Override
            public boolean isInfinityItems() {
                return false;
            }

            @Override
            public ICanSkip asCanSkip() {
                return this;
            }

            @Override
            public IKnownMinMax<Integer> asKnownMinMax() {
                return knownMinMax;
            }

            @Override
            public IKnownMin<Integer> asKnownMin() {
                return knownMinMax;
            }

            @Override
            public IKnownMax<Integer> asKnownMax() {
                return knownMinMax;
            }

            @Override
            public boolean isDistinct() {
                return distinct;
            }

            @Override
            public Comparator<Integer> asComparator() {
                return IntComparator.getInstance();
            }

            public IEnumerationProps<Integer> getProps() {
                return this;
            }

            @Override
            public Object originalObject() {
                return null;
            }
        }
        ;

        return new _En();
    }

    public static Enumeration<Double> fromRange(double first, double step) {

        // double counterpart of the infinite progression. Values are built by repeated addition of
        // step, so any rounding accumulates from one element to the next.
        final class _En implements Enumeration<Double>,
                ICanSkip,
                InfinityItems,
                IEnumerationProps<Double>,
                IKnownMin<Double> {

            double cur = first;
            boolean distinct = false;
            IOrdered ordered;

            public _En() {
                if (step > 0 || step < 0) {
                    distinct = true;
                    ordered = new IOrdered() {
                        @Override
                        public boolean ascending() {
                            return step > 0;
                        }
                    };
                }
            }

            @Override
            public boolean hasMoreElements() {
                return true;
            }

            @Override
            public Double nextElement() {
                double c = cur;
                cur += step;
                return c;
            }

            @Override
            public boolean skip(long n) throws Exception {
                // Adds step * n in one step rather than n separate additions, so a skip can
                // produce a slightly different value than reading the same elements one by one.
                cur += (step * n);
                return true;
            }

            @Override
            public IMaxSize asMaxSize() {
                return null;
            }

            @Override
            public IKnownSize asKnownSize() {
                return null;
            }

            @Override
            public IOrdered asOrdered() {
                return ordered;
            }

            @Override
            public boolean isInfinityItems() {
                return true;
            }

            @Override
            public ICanSkip asCanSkip() {
                return this;
            }

            @Override
            public IKnownMinMax<Double> asKnownMinMax() {
                return null;
            }

            @Override
            public IKnownMin<Double> asKnownMin() {
                // A negative step has no smallest value.
                return step >= 0 ? this : null;
            }

            @Override
            public IKnownMax<Double> asKnownMax() {
                return null;
            }

            @Override
            public boolean isDistinct() {
                return distinct;
            }

            @Override
            public Double getMin() {
                return first;
            }

            @Override
            public Comparator<Double> asComparator() {
                return DoubleComparator.getInstance();
            }

            public IEnumerationProps<Double> getProps() {
                return this;
            }

            @Override
            public Object originalObject() {
                return null;
            }
        }
        ;

        return new _En();
    }

    public static Enumeration<Double> fromRange(double first, double step, long itersNumber) {

        // double counterpart of the counted progression, with a long element count.
        final class _It implements Enumeration<Double>,
                IKnownSize,
                ICollection,
                ICanSkip,
                IEnumerationProps<Double> {

            long count = 0;
            double cur = first;
            IOrdered ordered;
            boolean distinct = false;
            IKnownMinMax<Double> knownMinMax = null;

            public _It() {
                if (step > 0 || step < 0) {
                    distinct = true;
                    ordered = new IOrdered() {
                        @Override
                        public boolean ascending() {
                            return step > 0;
                        }
                    };
                }
                // Bounds are computed from first and the last element first + step * (itersNumber
                // - 1), with the long count widened to double.
                if(itersNumber > 0) {
                    knownMinMax = new IKnownMinMax<Double>() {
                        @Override
                        public Double getMin() {
                            return Math.min(first, first + step * (itersNumber - 1));
                        }

                        @Override
                        public Double getMax() {
                            return Math.max(first, first + step * (itersNumber - 1));
                        }
                    };
                }
            }

            @Override
            public boolean hasMoreElements() {
                return count < itersNumber;
            }

            @Override
            public Double nextElement() {
                count++;
                double c = cur;
                cur += step;
                return c;
            }

            public int knownSize() {
                return Math.toIntExact(itersNumber);
            }

            public long knownSizeLong() {
                return itersNumber;
            }

            @Override
            public boolean skip(long n) throws Exception {
                // Same bound check as the long and int versions: the skip must fit within the
                // remaining itersNumber - count elements.
                if ((itersNumber - count) < n) {
                    return false;
                }
                cur += (step * n);
                count += n;
                return true;
            }

            @Override
            public IMaxSize asMaxSize() {
                return null;
            }

            @Override
            public IKnownSize asKnownSize() {
                return this;
            }

            @Override
            public IOrdered asOrdered() {
                return ordered;
            }

            @Override
            public boolean isInfinityItems() {
                return false;
            }

            @Override
            public ICanSkip asCanSkip() {
                return this;
            }

            @Override
            public IKnownMinMax<Double> asKnownMinMax() {
                return knownMinMax;
            }

            @Override
            public IKnownMin<Double> asKnownMin() {
                return knownMinMax;
            }

            @Override
            public IKnownMax<Double> asKnownMax() {
                return knownMinMax;
            }

            @Override
            public boolean isDistinct() {
                return distinct;
            }

            @Override
            public Comparator<Double> asComparator() {
                return DoubleComparator.getInstance();
            }

            public IEnumerationProps<Double> getProps() {
                return this;
            }

            @Override
            public Object originalObject() {
                return null;
            }
        }
        ;
        return new _It();
    }

    /**
     * Enumerates the characters of a CharSequence as boxed Character values. A null sequence
     * returns EMPTY.
     */
    public static Enumeration<Character> fromChars(CharSequence sec) {
        if (sec == null) {
            return empty();
        }
        final class _En extends NullEnumerationProps<Character> implements Enumeration<Character>,
                IKnownSize,
                ICanSkip {

            /**
             * The length is captured once when the enumerator is created, so characters appended
             * to a mutable sequence afterwards are not enumerated.
             */
            int len = sec.length();
            int i = 0;

            @Override
            public boolean hasMoreElements() {
                return i < len;
            }

            @Override
            public Character nextElement() {
                return sec.charAt(i++);
            }

            @Override
            public IKnownSize asKnownSize() {
                return this;
            }

            @Override
            public ICanSkip asCanSkip() {
                return this;
            }

            @Override
            public int knownSize() {
                return len;
            }

            @Override
            public long knownSizeLong() {
                return len;
            }

            @Override
            public boolean skip(long n) throws Exception {
                // For "abc", skip(2) from the start succeeds and the next element is 'c'; skip(4)
                // returns false and leaves the position unchanged.
                if ((i + n) > len) {
                    return false;
                }
                i += n;
                return true;
            }
        }
        ;

        return new _En();
    }

    /**
     * Creates an enumeration which is generated by the other enumerations its.
     */
    public static <T> Enumeration<T> concat(Enumeration<T>... its) {
        // A null or empty argument list returns EMPTY. A single enumeration is returned as itself
        // with no wrapper, so it keeps its own capabilities and cursor.
        if (its == null || its.length == 0) {
            return En.empty();
        }
        if (its.length == 1) {
            return its[0];
        }
        return new EnumConcatenated<T>(its);
    }

    /**
     * The general map result implements CloseableEnumeration, so this cast always holds.
     */
    public static <T, TOut> CloseableEnumeration<TOut> map(CloseableEnumeration<T> iter, Func1<T, TOut> convert) {
        return (CloseableEnumeration<TOut>) map((Enumeration<T>) iter, convert);
    }

    /**
     * Lazy mapping: convert runs once per nextElement, and nothing is converted in advance. Size,
     * infinity and skip capabilities are forwarded from the source's props, because the mapping is
     * one to one; skipping n mapped items skips n source items.
     */
    public static <T, TOut> Enumeration<TOut> map(Enumeration<T> iter, Func1<T, TOut> convert) {

        final class _En extends NullEnumerationProps<TOut>
                implements INestedEnumeration<T>,
                CloseableEnumeration<TOut> {

            final IEnumerationProps<T> props;
            final Enumeration<T> en;

            _En(Enumeration<T> it) {
                en = it;
                props = EnumerationProps.of(it);
            }

            @Override
            public boolean hasMoreElements() {
                return en.hasMoreElements();
            }

            @Override
            public TOut nextElement() {
                // The explicit check throws NoSuchElementException before convert sees anything,
                // whatever the source would otherwise do.
                if (!en.hasMoreElements()) {
                    throw new NoSuchElementException();
                }
                try {
                    return convert.apply(en.nextElement());
                } catch (Exception ex) {
                    throw ErrorWrap.toRuntimeException(ex);
                }
            }

            @Override
            public IKnownSize asKnownSize() {
                return props.asKnownSize();
            }

            @Override
            public boolean isInfinityItems() {
                return props.isInfinityItems();
            }

            @Override
            public ICanSkip asCanSkip() {
                return props.asCanSkip();
            }

            public Enumeration<T> getNestedEnumeration() {
                return en;
            }

            /**
             * Closing the mapped enumeration passes the source to MayClose.closeOne.
             */
            @Override
            public void close() {
                MayClose.closeOne(en);
            }
        }
        ;
        return new _En(iter);
    }

    /**
     * Если входной enumeration не поддерживает закрытие, то тогда при закрытии,
     * параметр closeableObj попытается закрыться, а так же если этот параметр
     * Enumeration.
     */
    public static <T> CloseableEnumeration<T> toCloseable(Enumeration<T> en) {
        // The enumeration is also the object to close. If it is already a CloseableEnumeration, it
        // is returned as it is.
        return toCloseable(en, en);
    }
    /**
     * Если входной enumeration не поддерживает закрытие, то тогда при закрытии,
     * параметр closeableObj попытается закрыться, а так же если этот параметр
     * Enumeration.
     */
    public static <T> CloseableEnumeration<T> toCloseable(Enumeration<T> en, Object closeableObj) {
        // An explicit null is rejected at once rather than when close is called.
        if (closeableObj == null) {
            throw new NullPointerException();
        }
        // Wrapping is skipped only when the enumeration is already closeable and is itself the
        // object to close. A different closeableObj always gets a wrapper, so that object is the
        // one closed.
        if (en instanceof CloseableEnumeration && (closeableObj == en)) {
            return (CloseableEnumeration<T>) en;
        }
        // Keeps the source's props visible by choosing a subclass that also implements
        // IHaveEnumerationProps; a plain wrapper would hide them.
        if (en instanceof IHaveEnumerationProps) {
            final class _EnProps extends CloseableEnumerationWrapper implements IHaveEnumerationProps<T> {

                _EnProps(Enumeration<T> en, Object closeableObj) {
                    // Passes the same pair twice, as both the stored and the captured values.
                    // Elements come from the captured enumeration, and close acts on the captured
                    // object.
                    super(en, closeableObj, closeableObj, en);
                }

                @Override
                public IEnumerationProps<T> getProps() {
                    // Reads the props through the wrapper's _en field, which holds the same
                    // enumeration that is being iterated.
                    return ((IHaveEnumerationProps) _en).getProps();
                }
            }
            ;
            return new _EnProps(en, closeableObj);
        }
        // A source without props gets the plain wrapper.
        return new CloseableEnumerationWrapper(en, closeableObj, closeableObj, en);
    }

    /**
     * Блокирует перечисление, Допустимо блокировать сам enumeration
     */
    public <T> Supplier<T> asSyncSupplier(Enumeration<T> en) {
       // Locks on a new private object, so only calls made through this supplier are serialized;
       // direct use of en elsewhere is not.
       return asSyncSupplier(en, new Object());
    }

    /**
     * Блокирует перечисление, Допустимо блокировать сам enumeration
     */
    public <T> Supplier<T> asSyncSupplier(Enumeration<T> en, Object syncRoot) {

        // Takes one element per get under the lock and returns null once the enumeration is
        // exhausted, the same contract as toSyncSupplier's Sup.
        class _Sup implements Supplier<T> {
            final Enumeration<T> _en;
            final Object _syncRoot;

            _Sup(Enumeration<T> en, Object syncRoot) {
                _en = en;
                _syncRoot = syncRoot;
            }

            @Override
            public T get() {
                synchronized (_syncRoot) {
                    if (_en.hasMoreElements()) {
                        return _en.nextElement();
                    }
                    return null;
                }
            }
        }
        ;

        // Exposes close only when the source is AutoCloseable, so a caller's instanceof Closeable
        // check matches the source.
        if (en instanceof AutoCloseable) {

            final class _SupCloseable extends _Sup implements Closeable {

                _SupCloseable(Enumeration<T> en, Object syncRoot) {
                    super(en, syncRoot);
                }

                @Override
                public void close() {
                    MayClose.closeOne(_en);
                }
            }
            ;

            return new _SupCloseable(en, syncRoot);
        }

        return new _Sup(en, syncRoot);
    }

    /**
     * Returns the batches enumeration.
     */
    public static <T> Enumeration<ILineList<T>> splitToBatches(Enumeration<T> items, int batchSize) {

        // Zero is rejected before the null check, so a zero batch size throws even for a null
        // source.
        if (batchSize == 0) throw new IllegalArgumentException("Argument 'batchSize' can not be equals 0.");

        if (items == null) {
            return empty();
        }

        final class _En extends NullEnumerationProps<T> implements Enumeration<ILineList<T>>, Closeable {

            Enumeration<T> en = items;
            IKnownSize knownSize = null;
            IMaxSize maxSize = null;
            IOrdered ordered = null;
            /**
             * Field initializers run in order before the constructor body, so en is already set
             * when props is computed here, and the constructor can rely on props.
             */
            IEnumerationProps<T> props = EnumerationProps.of(en);

            public _En() {
                ordered = props.asOrdered();
                if (props.asKnownSize() != null) {
                    IKnownSize ks = props.asKnownSize();
                    // Rounds up so that a final partial batch is counted. For example, 10 items in
                    // batches of 3 give 10 / 3 = 3, plus 1 for the remainder, so 4 batches of
                    // sizes 3, 3, 3 and 1.
                    long newSize = (ks.knownSize() / batchSize) + ((ks.knownSize() % batchSize != 0) ? 1 : 0);
                    knownSize = new KnownSize(newSize);
                }
                if (props.asMaxSize() != null) {
                    IMaxSize ms = props.asMaxSize();
                    maxSize = new IMaxSize() {
                        // Same rounding up applied to the maximum size. For example, a maximum of
                        // 9 with batches of 3 gives exactly 3.
                        long newSize = (ms.maxSize() / batchSize) + ((ms.maxSize() % batchSize != 0) ? 1 : 0);
                        @Override
                        public long maxSize() {
                            return newSize;
                        }
                    };
                }
                if (props.asCanSkip() != null) {

                }
            }

            @Override
            public IOrdered asOrdered() {
                return ordered;
            }

            @Override
            public IKnownSize asKnownSize() {
                return knownSize;
            }

            @Override
            public IMaxSize asMaxSize() {
                return maxSize;
            }

            @Override
            public boolean hasMoreElements() {
                return en.hasMoreElements();
            }

            @Override
            public ILineList<T> nextElement() {
                // Each call builds a new list of up to batchSize items, so earlier batches are
                // unaffected by later calls. Only the last batch can be shorter, and a call after
                // exhaustion returns an empty list instead of throwing.
                ILineList<T> list = new LineList<T>(batchSize);
                for (int i = 0; i < batchSize && en.hasMoreElements(); i++) {
                    list.add(en.nextElement());
                }
                return list;
            }

            @Override
            public void close() {
                // Closes the original source enumeration, which is the same object as en.
                MayClose.closeOne(items);
            }
        }
        ;
        return new _En();
    }

    /**
     * Empty enumeration that also acts as an empty read list and props object. Index-based and
     * first, single and last accessors throw IndexOutOfBoundsException, while the
     * default-returning ones give back their argument.
     */
    static class EmptyEnumeration implements CloseableEnumeration,
            ICollection,
            IKnownSize,
            IMaxSize,
            ICanSkip,
            IReadList,
            IEnumerationProps {
        @Override
        public boolean isEmpty() {
            return true;
        }

        @Override
        public int knownSize() {
            return 0;
        }

        @Override
        public long knownSizeLong() {
            return 0;
        }

        /**
         * Only a skip of zero elements can succeed on an empty source; any other n returns false.
         */
        public boolean skip(long n) throws Exception {
            return n == 0L;
        }

        @Override
        public Object get(long i) {
            throw new IndexOutOfBoundsException("The given Enumeration is empty.");
        }

        @Override
        public Object get(int i) {
            throw new IndexOutOfBoundsException("The given Enumeration is empty.");
        }

        /**
         * Any sub-range of an empty list is empty, so it returns itself whatever the indices.
         */
        @Override
        public IReadList subList(long index, long count) {
            return this;
        }

        /**
         * Nothing to visit, so the action is never called.
         */
        @Override
        public void forAll(Act1 next) {

        }

        @Override
        public Object firstOrDefault(Object defaultValue) {
            return defaultValue;
        }

        /**
         * Always falls back to the supplier, rethrowing its checked exceptions unchecked. The same
         * applies to lastOrCompute below.
         */
        @Override
        public Object firstOrCompute(com.e1c.base.funcs.Supplier defaultValue) {
            try {
                return defaultValue.get();
            } catch (Exception e) {
                throw ErrorWrap.toRuntimeException(e);
            }
        }

        @Override
        public Object first() {
            throw new IndexOutOfBoundsException("The given Enumeration is empty.");
        }

        @Override
        public Object single() {
            throw new IndexOutOfBoundsException("The given Enumeration is empty.");
        }

        @Override
        public Object lastOrDefault(Object defaultValue) {
            return defaultValue;
        }

        @Override
        public Object lastOrCompute(com.e1c.base.funcs.Supplier defaultValue) {
            try {
                return defaultValue.get();
            } catch (Exception e) {
                throw ErrorWrap.toRuntimeException(e);
            }
        }

        @Override
        public Object last() {
            throw new IndexOutOfBoundsException("The given Enumeration is empty.");
        }

        @Override
        public long maxSize() {
            return 0L;
        }

        @Override
        public IMaxSize asMaxSize() {
            return this;
        }

        @Override
        public IKnownSize asKnownSize() {
            return this;
        }

        @Override
        public IOrdered asOrdered() {
            return null;
        }

        @Override
        public boolean isInfinityItems() {
            return false;
        }

        @Override
        public ICanSkip asCanSkip() {
            return this;
        }

        @Override
        public IKnownMinMax asKnownMinMax() {
            return null;
        }

        @Override
        public IKnownMin asKnownMin() {
            return null;
        }

        @Override
        public IKnownMax asKnownMax() {
            return null;
        }

        /**
         * An empty sequence trivially has no duplicates.
         */
        @Override
        public boolean isDistinct() {
            return true;
        }

        @Override
        public Comparator asComparator() {
            return null;
        }

        @Override
        public boolean hasMoreElements() {
            return false;
        }

        @Override
        public Object nextElement() {
            throw new NoSuchElementException("The Enumeration is empty.");
        }

        /**
         * Returns itself under a String-typed signature; with no elements, the element type is
         * never observed.
         */
        @Override
        public Enumeration<String> getEnumeration() {
            return this;
        }

        /**
         * Holds no resources, so closing it does nothing and it may be closed any number of times.
         */
        @Override
        public void close() {
        }

        /**
         * The object acts as its own props.
         */
        public IEnumerationProps getProps() {
            return this;
        }

        @Override
        public Object originalObject() {
            return null;
        }
    }
}
