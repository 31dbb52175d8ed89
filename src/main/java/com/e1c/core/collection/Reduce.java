/*
 * Runs terminal reductions over a single Enumeration: counting, folding, finding min and max, and
 * collecting into lists, sets, maps and groups. The constructor uses the enumeration's own
 * IEnumerationProps when it has them, or else wraps it in EnumerationProps. The reductions use
 * those props to presize results and to skip reading where the size, order, minimum or maximum is
 * already known. Most reductions check the MayClose wrapper with ensureOpen before reading and
 * close it in a finally block. EMPTY stands for an enumeration with no elements and answers every
 * reduction without reading.
 */
package com.e1c.core.collection;

import com.e1c.base.MinMax;
import com.e1c.base.collection.IEnumerationProps;
import com.e1c.base.collection.IKnownMax;
import com.e1c.base.collection.IKnownMin;
import com.e1c.base.collection.IKnownMinMax;
import com.e1c.base.collection.IKnownSize;
import com.e1c.base.collection.ILineList;
import com.e1c.base.collection.IOne;
import com.e1c.base.collection.IOrdered;
import com.e1c.base.collection.IReduce;
import com.e1c.base.exception.ErrorWrap;
import com.e1c.base.funcs.Act1;
import com.e1c.base.funcs.Func1;
import com.e1c.base.funcs.Func2;
import com.e1c.base.funcs.Predicate;
import com.e1c.core.MayClose;
import com.e1c.core.exception.ErrorTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class Reduce<T> implements IReduce<T> {

    /**
     * Universal enumeration properties.
     */
    protected final IEnumerationProps<T> props;
    /**
     * Nested Enumeration.
     */
    protected final Enumeration<T> en;
    /**
     * The closeable wrapper of the nested enumeration.
     */
    protected final MayClose<Enumeration<T>> closeable;

    @SuppressWarnings("unchecked")
    public static <T> IReduce<T> empty() { return EMPTY; }

    /**
     * A null enumeration becomes En.empty(), so en is never null. The props then come from the
     * enumeration itself if it implements IEnumerationProps, and otherwise from an
     * EnumerationProps wrapper.
     */
    public Reduce(Enumeration<T> en) {
        if (en==null) en = En.empty();
        this.en       = en;
        this.closeable = MayClose.of(en);
        this.props =
            en instanceof IEnumerationProps
                ?  (IEnumerationProps<T>)en
                : new EnumerationProps<>(en);
    }

    public static <T> Reduce<T> of(Enumeration<T> en) {
        return new Reduce<>(en);
    }


    public IOne<T> toOne() {
        // The enumeration from tryGet goes to OneEn.of together with the props. Afterwards the
        // wrapper is marked with setClosed rather than closed with close, even if OneEn.of throws.
        try { return OneEn.of(this.closeable.tryGet(), this.props); }
        finally { this.closeable.setClosed(); }
    }

    /**
     * The reducer receives the raw enumeration and the props and may read as much as it likes. Its
     * exceptions are rethrown through ErrorTools.smartWrap, and the wrapper is closed either way.
     */
    public <TOut> TOut to(Func2<Enumeration<T>, IEnumerationProps<T>, TOut> reducer) {
        this.closeable.ensureOpen();
        try { return reducer.apply(this.en, this.props); }
        catch (Exception e) { throw ErrorTools.smartWrap(e); }
        finally { this.closeable.close(); }
    }


    public MinMax<T> toMinMax() { return toMinMax(null); }
    /**
     * A comparator is required before any shortcut is tried. Without one from the argument or from
     * the props, this throws IllegalArgumentException, even when the props already know both
     * bounds.
     */
    public MinMax<T> toMinMax(Comparator<T> cmp) {
        this.closeable.ensureOpen();
        if (cmp==null) cmp = this.props.asComparator();
        if (cmp==null) throw new IllegalArgumentException("Comparator not found.");
        T min, max;
        try {
            // When the minimum and maximum are both known, they answer directly without reading
            // any element.
            if (this.props.asKnownMinMax()!=null) {
                IKnownMinMax<T> minMax = this.props.asKnownMinMax();
                return MinMax.of(minMax.getMin(), minMax.getMax());
            }

            // The first element seeds both bounds, so a one-element enumeration yields that
            // element as both min and max.
            if (!this.en.hasMoreElements()) return MinMax.empty();
            T item= this.en.nextElement();
            min = item;
            max = item;

            IOrdered ordered = this.props.asOrdered();
            IKnownMin<T> knownMin = this.props.asKnownMin();
            IKnownMax<T> knownMax = this.props.asKnownMax();
            // For ordered input only one end needs finding. Ascending input keeps the first
            // element as min and takes max from the known maximum or else the last element.
            // Descending input does the mirror for min.
            if (ordered!=null) {
                if (ordered.ascending()) {
                    if (knownMax!=null)
                        max = knownMax.getMax();
                    else {
                        // The rest is read directly: the first element is already taken, so a
                        // known size no longer counts what is left.
                        while (this.en.hasMoreElements()) max = this.en.nextElement();
                    }
                } else {
                    if (knownMin!=null)
                        min = knownMin.getMin();
                    else {
                        while (this.en.hasMoreElements()) min = this.en.nextElement();
                    }
                }
            }
            else if (knownMin!=null) {
                // With only the minimum known, the scan looks just for the maximum. The next
                // branch mirrors this and looks just for the minimum.
                min = knownMin.getMin();
                while (this.en.hasMoreElements()) {
                    item = this.en.nextElement();
                    int c = cmp.compare(max, item);
                    if (c < 0)
                        max = item;
                }
            }
            else if (knownMax!=null) {
                max = knownMax.getMax();
                while (this.en.hasMoreElements()) {
                    item = this.en.nextElement();
                    int c = cmp.compare(min, item);
                    if (c > 0)
                        min = item;
                }
            }
            else  {
                // Full scan, traced for 3, 1, 4: the seed is 3, then 1 lowers min to 1, then 4
                // raises max to 4, giving (1, 4). The strict comparisons keep the earliest of
                // several equal elements.
                while (this.en.hasMoreElements()) {
                    item = this.en.nextElement();
                    int c = 0;

                    c = cmp.compare(min, item);
                    if (c>0)
                        min = item;

                    c = cmp.compare(max, item);
                    if (c< 0)
                        max = item;
                }
            }
        } finally {
            // This close runs on every path, including the early returns for known bounds and for
            // an empty enumeration.
            this.closeable.close();
        }
        return MinMax.of(min, max);
    }

    /**
     * Left fold: with start 0 and an adding function over 1, 2, 3, the result is 6. An empty
     * enumeration returns start unchanged.
     */
    public <TOut> TOut toSum(TOut start, Func2<TOut, T, TOut> next) {
        this.closeable.ensureOpen();
        T item;
        try {
            while (this.en.hasMoreElements()) {
                item = this.en.nextElement();
                start = next.apply(start, item);
            }
        } catch (Exception e) {
            throw ErrorTools.smartWrap(e);
        } finally {
            this.closeable.close();
        }
        return start;
    }

    /**
     * Reads every element only to count it, discards the elements, then closes the wrapper.
     */
    public long count() {
        long c = 0;
        this.closeable.ensureOpen();
        try {
            while (this.en.hasMoreElements()) {
                this.en.nextElement();
                ++c;
            }
        } finally {
            this.closeable.close();
        }
        return c;
    }

    /**
     * A known size answers without reading or closing the enumeration. Otherwise count consumes
     * the enumeration and closes it.
     */
    public long size() {
        IKnownSize knownSize = this.props.asKnownSize();
        if (knownSize!=null) return knownSize.knownSize();
        return count();
    }

    @Override public void forEach(Act1<T> next) {
        this.closeable.ensureOpen();
        try {
            T item;
            while (this.en.hasMoreElements()) {
                item = this.en.nextElement();
                next.accept(item);
            }
        } catch (Exception e) {
            throw ErrorTools.smartWrap(e);
        } finally {
            this.closeable.close();
        }
    }

    /**
     * Stops at the first element for which the predicate returns false, and that element has
     * already been consumed. The wrapper is closed either way.
     */
    public void forEach(Predicate<T> next) {
        this.closeable.ensureOpen();
        try {
            T item;
            while (this.en.hasMoreElements()) {
                item = this.en.nextElement();
                if (!next.test(item))
                    break;
            }
        } catch (Exception e) {
            throw ErrorTools.smartWrap(e);
        } finally {
            this.closeable.close();
        }
    }

    /**
     * Presizes the list with the known size when there is one. Exceptions pass through unwrapped,
     * but the wrapper is still closed in finally.
     */
    public ILineList<T> toList() {
        this.closeable.ensureOpen();
        IKnownSize knownSize = this.props.asKnownSize();
        ILineList<T> list;
        if (knownSize!=null)
            list = new LineList<>(knownSize.knownSize());
        else
            list = new LineList<>();
        try {
            T item;
            while (this.en.hasMoreElements()) {
                item = this.en.nextElement();
                list.add(item);
            }
        } finally {
            this.closeable.close();
        }
        return list;
    }

    /**
     * Equal elements collapse into one, so the set can be smaller than the element count.
     */
    public Set<T> toSet() {
        this.closeable.ensureOpen();
        IKnownSize knownSize = this.props.asKnownSize();
        Set<T> set;
        if (knownSize!=null)
            set = new HashSet<>(knownSize.knownSize());
        else
            set = new HashSet<>();
        try {
            T item;
            while (this.en.hasMoreElements()) {
                item = this.en.nextElement();
                set.add(item);
            }
        } finally {
            this.closeable.close();
        }
        return set;
    }

    /**
     * Both functions run for each element in order, and a later element with an equal key replaces
     * the earlier value.
     */
    public <Key, Value> Map<Key, Value> toMap(Func1<T, Key> getKey, Func1<T, Value> getValue) {
        this.closeable.ensureOpen();
        IKnownSize knownSize = this.props.asKnownSize();
        HashMap<Key, Value> map;
        if (knownSize!=null)
            map = new HashMap<>(Math.toIntExact(knownSize.knownSize()));
        else
            map = new HashMap<>();
        try {
            T item;
            while (this.en.hasMoreElements()) {
                item = this.en.nextElement();
                Key   k = getKey.apply(item);
                Value v = getValue.apply(item);
                map.put(k, v);
            }
        } catch (Exception e) {
            throw ErrorTools.smartWrap(e);
        } finally {
            this.closeable.close();
        }
        return map;
    }

    /**
     * ConcurrentHashMap rejects null keys and values, so a function that returns null makes put
     * throw NullPointerException, which is then rethrown through smartWrap.
     */
    public <Key, Value> ConcurrentMap<Key, Value> toConcurrentMap(Func1<T, Key> getKey, Func1<T, Value> getValue) {
        this.closeable.ensureOpen();
        IKnownSize knownSize = this.props.asKnownSize();
        ConcurrentHashMap<Key,Value> map;
        if (knownSize!=null)
            map = new ConcurrentHashMap<>(knownSize.knownSize());
        else
            map = new ConcurrentHashMap<>();
        try {
            T item;
            while (this.en.hasMoreElements()) {
                item = this.en.nextElement();
                Key   k = getKey.apply(item);
                Value v = getValue.apply(item);
                map.put(k, v);
            }
        } catch (Exception e) {
            throw ErrorTools.smartWrap(e);
        } finally {
            this.closeable.close();
        }
        return map;
    }

    /**
     * Elements go into a list per key in the order they are read: keys a, b, a for elements x, y,
     * z give a → [x, z] and b → [y]. The map is presized to the element count, which is an upper
     * bound on the number of keys.
     */
    public <Key> Map<Key, List<T>> groupBy(Func1<T, Key> getKey) {
        this.closeable.ensureOpen();
        IKnownSize knownSize = this.props.asKnownSize();
        HashMap<Key, List<T>> map;
        if (knownSize!=null)
            map = new HashMap<>(Math.toIntExact(knownSize.knownSize()));
        else
            map = new HashMap<>();
        try {
            T v;
            while (this.en.hasMoreElements()) {
                v = this.en.nextElement();
                Key k = getKey.apply(v);

                List<T> vals = map.get(k);
                if (vals==null) {
                    vals = new ArrayList<>();
                    map.put(k, vals);
                }

                vals.add( v );
            }
        } catch (Exception e) {
            throw ErrorTools.smartWrap(e);
        } finally {
            this.closeable.close();
        }
        return map;
    }



    /**
     * Groups the same way but stores the mapped value. Exceptions here are rethrown through
     * ErrorWrap.toRuntimeException instead of smartWrap.
     */
    public <Key, Value> Map<Key, List<Value>> groupBy(Func1<T, Key> getKey, Func1<T, Value> getValue) {
        this.closeable.ensureOpen();
        IKnownSize knownSize = this.props.asKnownSize();
        HashMap<Key, List<Value>> map;
        if (knownSize!=null)
            map = new HashMap<>(Math.toIntExact(knownSize.knownSize()));
        else
            map = new HashMap<>();
        try {
            T item;
            while (this.en.hasMoreElements()) {
                item = this.en.nextElement();
                Key   k = getKey.apply(item);
                Value v = getValue.apply(item);

                List<Value> vals = map.get(k);
                if (vals==null) {
                    vals = new ArrayList<>();
                    map.put(k, vals);
                }

                vals.add( v );
            }
        } catch (Exception e) {
            throw ErrorWrap.toRuntimeException(e);
        } finally {
            this.closeable.close();
        }
        return map;
    }

    /**
     * Reads the nested enumeration directly, without the ensureOpen check that the reductions
     * make.
     */
    @Override public boolean hasMoreElements() { return this.en.hasMoreElements(); }

    @Override public T nextElement() { return this.en.nextElement(); }

    @Override public void close() { this.closeable.close(); }

    @Override public Enumeration<T> getNestedEnumeration() { return this.en; }

    @SuppressWarnings("rawtypes")
    static final IReduce EMPTY = new IReduce() {
        // Acts as its own nested enumeration, which has no elements.
        @Override public Enumeration getNestedEnumeration() { return this; }
        @Override public void close() { }

        public IOne toOne() { return new OneList<>(Collections.emptyList()); }

        public <TOut> TOut to(Func2 reducer) {
            // A non-null reducer receives a fresh empty enumeration with its own props. A null
            // reducer yields an empty Object array cast to TOut.
            try { return reducer!=null ? (TOut)reducer.apply(En.empty(), new EnumerationProps(En.empty())) : (TOut)new Object[0]; }
            catch (Exception e) { throw ErrorTools.smartWrap(e); }
        }

        public MinMax toMinMax(Comparator cmp) { return MinMax.empty(); }
        public MinMax toMinMax() { return MinMax.empty(); }

        public long size() { return 0; }
        public long count() { return 0; }

        @Override public void forEach(Act1 next) { }
        public void forEach(Predicate next) { }

        public ILineList toList() { return new LineList<>(); }
        public Set toSet() { return new HashSet<>(); }

        @Override public boolean hasMoreElements() { return false; }
        @Override public Object nextElement() { throw new NoSuchElementException(); }

        public Map groupBy(Func1 getKey, Func1 getValue) { return Collections.emptyMap(); }
        public Map groupBy(Func1 getKey) { return Collections.emptyMap(); }
        public ConcurrentMap toConcurrentMap(Func1 getKey, Func1 getValue) { return new ConcurrentHashMap<>(Collections.emptyMap()); }
        public Map toMap(Func1 getKey, Func1 getValue) { return Collections.emptyMap(); }

        public Object toSum(Object start, Func2 next) { return start; }
    };

}
