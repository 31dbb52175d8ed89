/*
 * An ArrayList that also implements the library's ILineList read/write contract, together with a
 * set of static helpers. Instance methods add long-indexed access, start-and-count sub-lists,
 * first/last/single accessors, in-place filtering and predicate searches. Exceptions from user
 * callbacks are rethrown through ErrorTools.smartWrap or ErrorWrap.toRuntimeException. The static
 * copy and addAll overloads fill collections from arrays, iterators, enumerations and Enumerable
 * sources, presizing through KnownSize where a count is known, and several of them close the
 * iterators they obtain via MayClose.closeOne. Further statics compute List-compatible hash codes,
 * sums, run lengths and element-wise equality across these source kinds.
 */
package com.e1c.core.collection;

import com.e1c.base.collection.Enumerable;
import com.e1c.base.collection.IEnumerationProps;
import com.e1c.base.collection.ILineList;
import com.e1c.base.collection.IReadList;
import com.e1c.base.collection.IReadSet;
import com.e1c.base.exception.ErrorWrap;
import com.e1c.base.funcs.Act1;
import com.e1c.base.funcs.Func1;
import com.e1c.base.funcs.Function;
import com.e1c.base.funcs.Predicate;
import com.e1c.base.funcs.Supplier;
import com.e1c.core.MayClose;
import com.e1c.core.exception.ErrorTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Список с возможностям чтения и записи.
 */
public class LineList<T> extends ArrayList<T> implements ILineList<T>{

    public LineList() {
		super();
	}

	public LineList(int initialCapacity) {
        super(initialCapacity);
    }

    public LineList(Collection<T> list) {
        super(list);
    }

    @Override
    public int filter(Predicate<T> filter) {
        int i = 0;
        final int s = size();
        try {
            for (; i < s; i++) {
                T v = get(i);
                if (!filter.test(v))
                    break;
            }
            if (i == s)
                return 0;

            int p = i;
            while (++i < s) {
                T v = get(i);
                if (filter.test(v)) {
                    set(p++, v);
                }
            }

            shrinkTo(p);
            return s - p;
        } catch (Exception e) {
            throw ErrorTools.smartWrap(e);
        }
    }

    /**
     * Добавляет объекты указанного массива, начиная с index и кол-во объектов не более count.
     * @param arr массив для чтения объектов
     * @param index позиция начала чтения в массиве
     * @param count количество копируемых объектов
     */
    public void addAll(T[] arr, int index, int count) {
        // Clamps count to what remains after index: length 5, index 3 and count 10 give count 2,
        // which copies arr[3] and arr[4]. A zero or negative result leaves the list unchanged.
        count = Math.min(arr.length - index, count);
        if(count <= 0)
            return;

        // Capacity is reserved once, so the add loop does not regrow the backing array.
        this.ensureCapacity(this.size() + count);
        int end = index+count;
        while (index < end) {
            add(arr[index++]);
        }
    }

    public void addAll(T[] items) {
        addAll(items, 0, items.length);
    }

    public void addAll(Enumeration<T> en) {
        // Presizes only when KnownSize reports a positive count; an unknown size (-1) skips this,
        // and the list grows as usual.
        int knownSize = KnownSize.getKnownSize(en);
        if(knownSize > 0)
            ensureCapacity(size() + knownSize);

        while(en.hasMoreElements()) {
            T v = en.nextElement();
            add(v);
        }
    }

    public IReadList<T> takeWhile(long start, Predicate<T> condition) {
        // countWhile gives the length of the passing run from start, which becomes the count for
        // the subList(index, count) overload.
        int c = countWhile(this, Math.toIntExact(start), condition);
        return subList(start, c);
    }

    public IReadList<T> takeWhile(int start, Predicate<T> condition) {
        int c = countWhile(this, start, condition);
        // Casting to long selects subList(index, count) instead of ArrayList.subList(from, to),
        // which would treat c as an end index.
        return subList((long) start, (long) c);
    }


    @Override
    public int shrinkTo(int newSize) {
        // A newSize at or above the current size leaves the list unchanged; the resulting size is
        // returned either way.
        if (newSize < size())
            removeRange(newSize, size());
        return size();
    }

    public T setLast(T v) {
        final int size = size();
        if (size == 0)
            throw new IndexOutOfBoundsException("The given List is empty.");
        // Returns the element that was replaced.
        return set(size - 1, v);
    }

    public T setFirst(T v) {
        final int size = size();
        if (size == 0)
            throw new IndexOutOfBoundsException("The given List is empty.");
        return set(0, v);
    }

    public int findFirst(int start, Predicate<T> test) {
        final int end = size();
        // Returns the first index at or after start whose element passes the test, or -1.
        for (int j = start; j < end; j++) {
            T o = get(j);
            try {
                if (!test.test(o))
                    continue;
                return j;
            } catch (Exception e) {
                throw ErrorTools.smartWrap(e);
            }
        }
        return -1;
    }

    public int findLast(Predicate<T> test) {
        // Scans from the end, so the highest matching index is returned.
        for (int i = size()-1; i >= 0; i--) {
            T o = get(i);
            try {
                if (!test.test(o))
                    continue;
                return i;
            } catch (Exception e) {
                throw ErrorTools.smartWrap(e);
            }
        }
        return -1;
    }

    @Override
    public T get(long i) {
        // Math.toIntExact throws ArithmeticException for indexes outside the int range before any
        // bounds check is made.
        return get(Math.toIntExact(i));
    }

    @Override
    public IReadList<T> subList(long index, long count) {
        // Takes a start and a count, not an end, and clips the range to the list: size 5, index 3
        // and count 10 give from 3 and to 5, that is, two elements.
        long from = index;
        long to = index + count;
        if (from < 0)
            from = 0;
        if (to > size())
            to = size();
        return new ReadList<>(subList(Math.toIntExact(from), Math.toIntExact(to)));
    }

    @Override
    public void forAll(Act1<T> next) {
        for (T v : this) {
            try {
                next.accept(v);
            } catch (Exception e) {
                throw ErrorTools.smartWrap(e);
            }
        }
    }

    @Override
    public int knownSize() {
        return size();
    }

    @Override
    public long knownSizeLong() {
        return size();
    }

    @Override
    public T firstOrDefault(T defaultValue) {
        if(isEmpty())
            return defaultValue;
        return get(0);
    }

    @Override
    public T firstOrCompute(Supplier<T> defaultValue) {
        if(isEmpty()) {
            try {
                // The supplier runs only when the list is empty; its checked exceptions are
                // rethrown via ErrorWrap.toRuntimeException.
                return defaultValue.get();
            } catch (Exception e) {
                throw ErrorWrap.toRuntimeException(e);
            }
        }
        return get(0);
    }

    @Override
    public T lastOrDefault(T defaultValue) {
        if(isEmpty())
            return defaultValue;
        return get(size()-1);
    }

    @Override
    public T lastOrCompute(Supplier<T> defaultValue) {
        if(isEmpty()) {
            try {
                return defaultValue.get();
            } catch (Exception e) {
                throw ErrorWrap.toRuntimeException(e);
            }
        }
        return get(size()-1);
    }

    @Override
    public T first() throws IndexOutOfBoundsException {
        if(isEmpty())
            throw new IndexOutOfBoundsException("The given ReadList is empty.");
        return get(0);
    }

    @Override
    public T last() throws IndexOutOfBoundsException {
        if(isEmpty())
            throw new IndexOutOfBoundsException("The given ReadList is empty.");
        return get(size()-1);
    }

    @Override
    public T single() throws IndexOutOfBoundsException {
        // An empty list fails, and so does one with two or more elements.
        if(size() != 1)
            throw new IndexOutOfBoundsException("The given ReadList must contains single element.");
        return get(0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;

        // Any List is compared by ArrayList's element-wise equality. Other IReadList objects go
        // through the static equals, which compares sizes and then compares elements by index.
        if(o instanceof List)
            return super.equals(o);

        if(o instanceof IReadList)
            return equals((IReadList<T>) this, (IReadList<T>) o);

        return false;
    }

    @Override
    public Enumeration<T> getEnumeration() {
		return En.fromList(this);
    }

	@SuppressWarnings("unchecked")
	public void sort() {
		// The check succeeds only in a subclass that also implements IEnumerationProps; its
		// comparator is then used when one is present.
		if(this instanceof IEnumerationProps) {
			IEnumerationProps props = (IEnumerationProps) this;
			Comparator<T> cmp = props.asComparator();
			if(cmp != null) {
				Collections.sort(this, cmp);
				return;
			}
		}

		// A null comparator sorts by natural order, so elements must be mutually Comparable or
		// Collections.sort throws ClassCastException.
		Collections.sort(this, (Comparator<T>) null);
	}

    /**
     * Возвращает пустой список в случае если list равен null.
     *
     * @param list - входной список
     * @param <T> - тип списка
     * @return пустой список или входной, если он не null.
     */
    public static <T> List<T> notNull(List<T> list) {
        return list == null ? Collections.emptyList() : list;
    }

    public static <T> LineList<T> preparedEmptyList(Object collection) {
        int knownSize = KnownSize.getKnownSize(collection);
		LineList<T> list = null;
        // Presizes only for a positive known count; an unknown (-1) or zero count yields a list
        // with default capacity.
        if(knownSize > 0) {
			list = new LineList<>(knownSize);
		} else {
			list = new LineList<>();
		}
        return list;
    }


	public static <TIn, TOut, TCollection extends Collection<TOut>> TCollection addAll(TCollection to, Enumeration<TIn> from) {
		while(from.hasMoreElements()) {
			// The cast to TOut is unchecked, so elements are stored without any runtime type
			// check.
			to.add((TOut) from.nextElement());
		}
		return to;
	}

	public static <TIn, TOut, TCollection extends Collection<TOut>> TCollection addAll(TCollection to, Enumeration<TIn> from, int count) {
		int rest = count;
		// Stops after count elements or when the enumeration runs out; a count of zero or less
		// adds nothing.
		while(rest > 0 && from.hasMoreElements()) {
			to.add((TOut) from.nextElement());
			rest -= 1;
		}
		return to;
	}

	public static <T, TCollection extends Collection<T>> TCollection addAll(TCollection to, Iterator<T> from) {
		while(from.hasNext()) {
			to.add(from.next());
		}
		return to;
	}


	public static <T, TCollection extends Collection<T>> TCollection addAll(TCollection to, T[] from) {
		if(from == null)
			return to;

		for (T t : from) {
			to.add(t);
		}
		return to;
	}
	/**
	 * For ArrayList targets this more specific overload is chosen, and it reserves room for the
	 * whole array first.
	 */
	public static <T, TCollection extends ArrayList<T>> TCollection addAll(TCollection to, T[] from) {
		if(from == null)
			return to;

		to.ensureCapacity(to.size() + from.length);

		for (T t : from) {
			to.add(t);
		}
		return to;
	}

	public static <T, TCollection extends Collection<T>> TCollection addAll(TCollection to, T[] from, int start, int end) {
		if(from == null)
			return to;

		// Copies from[start] up to from[end - 1]; a start at or beyond end adds nothing.
		while (start < end) {
			to.add(from[start++]);
		}
		return to;
	}

	public static <T, TCollection extends Collection<T>> TCollection addAll(TCollection to, Iterable<T> from) {
		Iterator<T> iter = from.iterator();
		try {
			return addAll(to, iter);
		}finally {
			MayClose.closeOne(iter);
		}
	}

	public static <T, TCollection extends Collection<T>> TCollection addAll(TCollection to, Enumerable<T> from) {
		Enumeration<T> iter = from.getEnumeration();
		try {
			return addAll(to, iter);
		}finally {
			MayClose.closeOne(iter);
		}
	}


	public static <T> LineList<T> copy(Enumeration<T> items) {
		// Presizing works only if the enumeration itself exposes a size through one of the types
		// KnownSize checks.
		LineList<T> list = LineList.preparedEmptyList(items);
		return LineList.addAll(list, items);
	}

	public static <T> LineList<T> copy(Enumerable<T> items) {
		Enumeration<T> en = items.getEnumeration();
		try {
			return copy(en);
		}finally{
			MayClose.closeOne(en);
		}
	}

	public static <T> LineList<T> copy(Enumeration<T> items, int count) {
		int knownSize = KnownSize.getKnownSize(items);
		// Capacity is the smaller of the known size and count: known 3 and count 10 give 3. When
		// the size is unknown, count is used, and it must not be negative because ArrayList
		// rejects a negative capacity.
		count = knownSize >= 0 ? Math.min(knownSize, count) : count;
		return LineList.addAll(new LineList<>(count), items, count);
	}


	public static <TIn, TOut> LineList<TOut> copy(IReadList<TIn> items) {
		// Reads by index from 0 to knownSize - 1 into a list with exactly that capacity.
		final int size = items.knownSize();
		final LineList<TOut> list = new LineList<>(size);
		try {
			for (int i = 0; i < size;i++) {
				list.add((TOut) items.get(i));
			}
			return list;
		} catch (Exception e) {
			throw ErrorTools.smartWrap(e);
		}
	}

	public static <TIn, TOut> LineList<TOut> copy(IReadList<TIn> items, Function<TIn, TOut> map) {
		final int size = items.knownSize();
		final LineList<TOut> list = new LineList<>(size);
		try {
			for (int i = 0; i < size;i++) {
				list.add(map.apply(items.get(i)));
			}
			return list;
		} catch (Exception e) {
			throw ErrorTools.smartWrap(e);
		}
	}

	public static <TIn, TOut> LineList<TOut> copy(
		ILineList<TIn> items,
		Function<TIn, TOut> map
	) {
		// Delegates to the IReadList overload, so mapping failures are wrapped the same way.
		return copy((IReadList<TIn>) items, map);
	}


	public static <TIn, TOut> LineList<TOut> copy(IReadSet<TIn> items) {
		// The set's known size sets the capacity, and its enumeration supplies the elements in
		// enumeration order.
		final int size = Math.toIntExact(items.knownSize());
		return LineList.addAll(new LineList<TOut>(size), items.getEnumeration());
	}

	public static <T> LineList<T> copy(Iterator<T> items) {
		return addAll(
			LineList.preparedEmptyList(items), items
		);
	}

	@SafeVarargs
	public static <T> LineList<T> of(T... items) {
		if(items == null)
			return new LineList<>();
		// A null varargs array yields an empty list; otherwise the list is sized to the array.
		return addAll(new LineList<>(items.length), items);
	}

	public static <T> LineList<T> copy(T[] items, int start, int end) {
		if(items == null)
			return new LineList<>();
		// The capacity end - start must not be negative, since ArrayList rejects a negative
		// capacity.
		return addAll(new LineList<>(end-start), items, start, end);
	}

	public static <T> LineList<T> copy(Iterable<T> items) {
		LineList<T> list = preparedEmptyList(items);
		// The Iterable overload of addAll closes the iterator.
		return addAll(list, items);
	}

	public static <TIn, TOut> LineList<TOut> copy(Iterable<TIn> list, Func1<TIn, TOut> map) {
		LineList<TOut> result = preparedEmptyList(list);
		Iterator<TIn> iterator = list.iterator();

		// The iterator is closed in the finally block whether mapping succeeds or throws.
		try {
			while(iterator.hasNext()) {
				result.add(
					map.apply(iterator.next())
				);
			}
		} catch (Exception e) {
			throw ErrorTools.smartWrap(e);
		} finally {
			MayClose.closeOne(iterator);
		}

		return result;
	}

	public static <TIn, TOut> LineList<TOut> copy(List<TIn> list, Func1<TIn, TOut> map) {
		// The cast routes the call to the Iterable overload; without it the call would resolve
		// back to this same method.
		return copy((Iterable<TIn>) list, map);
	}

	public static <TIn, TOut> LineList<TOut> copy(Enumerable<TIn> list, Func1<TIn, TOut> map) {
		Enumeration<TIn> en = list.getEnumeration();
		try {
			return copy(en, map);
		} finally {
			MayClose.closeOne(en);
		}
	}

	public static <TIn, TOut> LineList<TOut> copy(Enumeration<TIn> list, Func1<TIn, TOut> map) {
		LineList<TOut> result = preparedEmptyList(list);
		try {
			while(list.hasMoreElements()) {
				result.add(
					map.apply(list.nextElement())
				);
			}
			return result;
		} catch (Exception e) {
			throw ErrorTools.smartWrap(e);
		}
	}


	public static <TIn, TOut> LineList<TOut> copy(TIn[] arr, Func1<TIn, TOut> map) {
		// A non-null array reports its length through KnownSize, so the result is presized to
		// arr.length.
		LineList<TOut> result = preparedEmptyList(arr);
		try {
			for (TIn e : arr) {
				result.add(map.apply(e));
			}
			return result;
		} catch (Exception e) {
			throw ErrorWrap.toRuntimeException(e);
		}
	}


	/**
	 * Суммирует целые числа или целые числа.
	 * @param list список
	 * @param addend функция расчета значения по одному и объектов
	 * @param <T> тип обхекта
	 * @return сумма
	 */
	public static <T> long sum(List<T> list, Func1<T, Integer> addend) {
		return sum(list, 0, list.size(), addend);
	}

	/**
	 * Суммирует целые числа или целые числа.
	 * @param list список
	 * @param start индекс начала
	 * @param addend функция расчета значения по одному и объектов
	 * @param <T> тип обхекта
	 * @return сумма
	 */
	public static <T> long sum(List<T> list, int start, Func1<T, Integer> addend) {
		// Sums from start to the end of the list: size 5 and start 2 give count 3, which covers
		// indices 2 to 4.
		return sum(list, start, list.size() - start, addend);
	}

	/**
	 * Суммирует целые числа или целые числа.
	 * @param list список
	 * @param start индекс начала
	 * @param count количество объектов
	 * @param addend функция расчета значения по одному и объектов
	 * @param <T> тип обхекта
	 * @return сумма
	 */
	public static <T> long sum(List<T> list, int start, int count, Func1<T, Integer> addend) {
		try {
			// Accumulates in a long so that int values can sum past the int range. A null from
			// addend fails on unboxing and is rethrown via ErrorWrap.toRuntimeException.
			long c = 0L;
			int end = start + count;
			while (start < end) {
				final T v = list.get(start++);
				c += addend.apply(v);
			}
			return c;
		} catch (Exception e) {
			throw ErrorWrap.toRuntimeException(e);
		}
	}

    /**
     * Возвращает список объектов, стоящих в заданном месте в списке и удовлетворяющих condition.
     * @param list список
     * @param start смещение от начале списка
     * @param condition условие отбора объектов
     * @param <T> тип объектов
     * @return новый список
     */
    public static <T> IReadList<T> takeWhile(List<T> list, int start, Predicate<T> condition) {
        int c = countWhile(list, start, condition);
        return ReadList.of(list).subList(start, c);
    }

    /**
     * Возвращает количество объектов, стоящих в заданном месте в списке и удовлетворяющих condition.
     * @param list список
     * @param start смещение от начале списка
     * @param condition условие отбора объектов
     * @param <T> тип объектов
     * @return количество объектов
     */
    public static <T> int countWhile(List<T> list, int start, Predicate<T> condition) {
        try {
            int count = 0;
            final int end = list.size();
            // Counts only the consecutive run that begins at start: [2,4,5,6] from index 0 with an
            // even test gives 2, because 5 stops the scan. A start at or past the end gives 0.
            while (start < end) {
                final T v = list.get(start++);
                if (!condition.test(v))
                    break;
                count += 1;
            }
            return count;
        } catch (Exception e) {
            throw ErrorWrap.toRuntimeException(e);
        }
    }


	/**
	 * Возвращает хэш-код этого списка.
	 * Хэш-код объекта {@code ReadList} определяется как, если он был
	 * вызывается метод {@code List.hashCode}.
	 *
	 * @return текущий хэш-код этого списка
	 */
	public static int hashCode(IReadList list) {
		Enumeration en = list.getEnumeration();
		try {
			return hashCode(en);
		} finally {
			MayClose.closeOne(en);
		}
	}

	public static int hashCode(Iterable iterable) {
		Iterator iterator = null;
		try {
			iterator = iterable.iterator();
			return hashCode(iterator);
		} finally {
			MayClose.closeOne(iterator);
		}
	}

	public static int hashCode(Iterator iterator) {
		int result = 1;
		while (iterator.hasNext()) {
			Object element = iterator.next();
			// Uses the List.hashCode formula: [1,2] gives 31*(31*1+1)+2 = 994, so results match
			// ArrayList for equal contents.
			result = 31 * result + (element == null ? 0 : element.hashCode());
		}
		return result;
	}

	public static int hashCode(Enumeration iterator) {
		int result = 1;
		while (iterator.hasMoreElements()) {
			Object element = iterator.nextElement();
			result = 31 * result + (element == null ? 0 : element.hashCode());
		}
		return result;
	}


	public static boolean equals(IReadList l1, IReadList l2) {
		if (l1 == l2) return true;
		if (l1 == null || l2 == null) return false;

		// Sizes are compared first. Elements are then compared from the last index down with
		// Objects.equals, so a null equals only a null.
		if (l1.knownSizeLong() != l2.knownSizeLong()) return false;

		try {
			for (long i = l1.knownSizeLong()-1; i>=0; i--) {
				final Object o1 = l1.get(i);
				final Object o2 = l2.get(i);

				if (!Objects.equals(o1, o2)) return false;
			}
			return true;
		} catch (Exception e) {
			throw ErrorWrap.toRuntimeException(e);
		}
	}

	public static boolean equals(List l1, IReadList l2) {
		if (l1 == l2) return true;
		if (l1 == null || l2 == null) return false;

		// Makes the same checks as the IReadList pair, but with int sizes taken from size() and
		// knownSize().
		if (l1.size() != l2.knownSize()) return false;

		try {
			for (int i = l1.size()-1; i>=0; i--) {
				final Object o1 = l1.get(i);
				final Object o2 = l2.get(i);

				if (!Objects.equals(o1, o2)) return false;
			}
			return true;
		} catch (Exception e) {
			throw ErrorWrap.toRuntimeException(e);
		}
	}

	public static boolean equals(IReadList l1, List l2) {
		// Argument order does not matter, so this swaps the arguments and reuses the List-first
		// overload.
		return equals(l2, l1);
	}

	public static boolean equals(Iterable i1, Iterable i2) {
		Iterator it1 = null;
		Iterator it2 = null;
		try {
			it1 = i1.iterator();
			it2 = i2.iterator();

			return equals(it1, it2);
		} finally {
			// The nested finally closes the second iterator even if closing the first one throws.
			try {
				MayClose.closeOne(it1);
			} finally {
				MayClose.closeOne(it2);
			}
		}
	}

	public static boolean equals(Iterator i1, Iterator i2) {
		// The same iterator passed twice counts as equal without being advanced. Otherwise both
		// advance in step and are equal only if they run out together.
		if(i1 == i2)
			return true;

		while(i1.hasNext()) {
			if(!i2.hasNext())
				return false;

			final Object v1 = i1.next();
			final Object v2 = i2.next();

			if(!Objects.equals(v1, v2))
				return false;
		}

		return !i2.hasNext();
	}

	public static boolean equals(Enumeration i1, Enumeration i2) {
		// Follows the same lockstep rule as the Iterator overload.
		if(i1 == i2)
			return true;

		while(i1.hasMoreElements()) {
			if(!i2.hasMoreElements())
				return false;

			final Object v1 = i1.nextElement();
			final Object v2 = i2.nextElement();

			if(!Objects.equals(v1, v2))
				return false;
		}

		return !i2.hasMoreElements();
	}

}
