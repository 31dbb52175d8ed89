/*
 * Wraps a java.util.Set as a read-only IReadSet, replacing a null set with an empty one. The
 * factories either wrap a given set without copying, copy varargs into a new HashSet, or build an
 * EnumSet for an enum type. Membership checks delegate to the wrapped set. The multi-value checks
 * accept collections, enumerations or Enumerable sources, and they close any enumeration they
 * obtain themselves.
 */
package com.e1c.core.collection;

import com.e1c.base.collection.Enumerable;
import com.e1c.base.collection.IKnownSize;
import com.e1c.base.collection.IReadSet;
import com.e1c.core.MayClose;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

/**
 * Реализация интерфейса {@link IReadSet} поверх {@link Set}
 * @param <T> Тип значений.
 */
public class ReadSet<T> implements IReadSet<T>  {

    static final ReadSet EMPTY = new ReadSet(Collections.EMPTY_SET);

    protected final Set<T> set;

    public ReadSet(Set<T> set) {
        this.set = (set==null ? Collections.emptySet() : set);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> ReadSet<T> empty() { return EMPTY; }

    public static <T> ReadSet<T> of(Set<T> set) {
        if (set==null) return empty();
        return new ReadSet<>(set);
    }
    /**
     * Duplicates collapse into one entry, so of(a, a, b) holds two elements. The HashSet is sized
     * to the argument count.
     */
    public static <T> ReadSet<T> of(T ...set) {
        if (set==null || set.length==0) return empty();
        HashSet<T> hs = new HashSet<>(set.length);
        for (T e : set) hs.add(e);
        return new ReadSet<>(hs);
    }

    /**
     * Создаёт набор из значений перечисления.
     *
     * @param enumType Тип перечисления.
     * @param enumSet  Набор значений.
     * @param <T>      Тип перечисления
     * @return   Набор созданный на основе {@link EnumSet}.
     */
    public static <T extends Enum<T>> ReadSet<T> of(Class<T> enumType, T ...enumSet) {
        // An empty argument list gives a new empty EnumSet-backed set rather than the shared
        // EMPTY. A null array makes the for-each loop throw NullPointerException.
        EnumSet<T> es = EnumSet.noneOf(enumType);
        for (T v : enumSet) es.add(v);
        return new ReadSet<>(es);
    }

    /**
     * Создаёт набор из значений перечисления.
     *
     * @param enumType Тип перечисления.
     * @param enumSet  Набор значений.
     * @param <T>      Тип перечисления
     * @return   Набор созданный на основе {@link EnumSet}.
     */
    public static <T extends Enum<T>> ReadSet<T> of(Class<T> enumType, Iterable<T> enumSet) {
        EnumSet<T> es = EnumSet.noneOf(enumType);
        for (T v : enumSet) es.add(v);
        return new ReadSet<>(es);
    }

    public Set<T> innerSet() { return set; }


    /* Реализация IReadSet<T> */

    @Override public boolean contains(T v) {
        return this.set.contains(v);
    }

    /**
     * Walks vals in its own order and returns the first value that is present in the set, or null
     * when none is found.
     */
    public T findFirst(Iterable<? extends T> vals) {
        for (T v : vals) {
            if (this.set.contains(v)) return v;
        }
        return null;
    }

    public boolean containsAll(Collection<? extends T> vals) {
        return this.set.containsAll(vals);
    }

    /**
     * Consumes the enumeration only up to the first missing value, so on false it is left part-way
     * read. An empty enumeration gives true.
     */
    public boolean containsAll(Enumeration<? extends T> vals) {
        while (vals.hasMoreElements()) {
            if (!this.set.contains(vals.nextElement()))
                return false;
        }
        return true;
    }

    /**
     * The enumeration obtained here is closed in finally, whether the check returns or throws.
     */
    public boolean containsAll(Enumerable<? extends T> vals) {
        Enumeration<? extends T> en = vals.getEnumeration();
        try { return containsAll(en); }
        finally { MayClose.closeOne(en); }
    }

    @Override public Enumeration<T> getEnumeration() {
        // The iterator is created when getEnumeration is called. The reported size is the whole
        // set's size, not the number of elements still left.
        Iterator<T> iterator = this.set.iterator();
        class _En implements Enumeration<T>, IKnownSize {
            @Override public boolean hasMoreElements() { return iterator.hasNext(); }
            @Override public T nextElement() { return iterator.next(); }
            @Override public int knownSize() { return ReadSet.this.set.size(); }
            @Override public long knownSizeLong() { return ReadSet.this.set.size(); }
        }
        return new _En();
    }


    @Override public int knownSize() {
        return this.set.size();
    }

    public long knownSizeLong() {
        return this.set.size();
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so a subclass instance or another IReadSet over equal
        // elements is never equal to this one.
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equals(this.set, ((ReadSet<?>) o).set);
    }

    @Override public int hashCode() {
        // Objects.hash wraps the set in a one-element array, so the result is 31 plus the set's
        // hash code rather than the set's own hash.
        return Objects.hash(this.set);
    }



}
