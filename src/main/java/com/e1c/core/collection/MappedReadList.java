/*
 * Presents an IReadList whose elements are computed on each access by running a mapping function
 * over a source list. Size, emptiness and sub-lists come from the source; get, first, last, single
 * and forAll apply the function to the source elements. Checked exceptions from the function or
 * from supplier defaults are rethrown through ErrorWrap.toRuntimeException. Equality and hashing
 * are delegated to LineList helpers, and the hash is cached after the first computation.
 */
package com.e1c.core.collection;

import com.e1c.base.collection.IReadList;
import com.e1c.base.exception.ErrorWrap;
import com.e1c.base.funcs.Act1;
import com.e1c.base.funcs.Function;
import com.e1c.base.funcs.Supplier;

import java.util.Enumeration;
import java.util.List;
import java.util.Objects;

public class MappedReadList<TIn, TOut> implements IReadList<TOut> {

	/**
	 * One raw instance with an identity function over an empty list, returned by empty() for every
	 * pair of type arguments.
	 */
	protected static final MappedReadList EMPTY = new MappedReadList<>(ReadList.empty(), v -> v);

	protected final IReadList<TIn> list;
	protected final Function<TIn, TOut> map;
	/**
	 * Cached hash, where 0 means not yet computed, so a list whose real hash is 0 recomputes it on
	 * every call. The field is volatile so that a computed value becomes visible to other threads.
	 */
	protected volatile int hashCode = 0;

	/**
	 * 
	 * @param list Не может быть null.
	 * @param map  Не может быть null.
	 */
	public MappedReadList(IReadList<TIn> list, Function<TIn, TOut> map) {
		this.map = Objects.requireNonNull(map);
		this.list = Objects.requireNonNull(list);
	}

	/**
	 * Returns null for a null list instead of throwing. A null map still fails in the constructor
	 * through requireNonNull.
	 */
	public static <TIn, TOut> MappedReadList<TIn, TOut> of(IReadList<TIn> list, Function<TIn, TOut> map) {
		if (list == null)
			return null;
		return new MappedReadList<>(list, map);
	}

	public static <TIn, TOut> MappedReadList<TIn, TOut> of(TIn[] array, Function<TIn, TOut> map) {
		if (array == null)
			return null;
		return new MappedReadList<>(ReadList.of(array), map);
	}

	public static <TIn, TOut> MappedReadList<TIn, TOut> empty() {
		return EMPTY;
	}

	@Override
	public boolean isEmpty() {
		return list.isEmpty();
	}

	@Override
	public TOut get(long i) throws IndexOutOfBoundsException {
		try {
			// The function runs again on every call and results are not stored, so repeated gets
			// of the same index call map each time.
			return map.apply(list.get(i));
		} catch (Exception e) {
			throw ErrorWrap.toRuntimeException(e);
		}
	}

	@Override
	public TOut get(int i) {
		try {
			return map.apply(list.get(i));
		} catch (Exception e) {
			throw ErrorWrap.toRuntimeException(e);
		}
	}

	@Override
	public IReadList<TOut> subList(long index, long count) {
		// The sub-list shares the same function, so its elements are mapped lazily just like this
		// list's.
		IReadList<TIn> subList = list.subList(index, count);
		return new MappedReadList<>(subList, map);
	}

	@Override
	public void forAll(Act1<TOut> next) {
		list.forAll(v -> next.accept(map.apply(v)));
	}

	@Override
	public int knownSize() {
		return list.knownSize();
	}

	@Override
	public long knownSizeLong() {
		return list.knownSizeLong();
	}

	@Override
	public TOut firstOrDefault(TOut defaultValue) {
		if (list.isEmpty())
			return defaultValue;
		return get(0);
	}

	@Override
	public TOut firstOrCompute(Supplier<TOut> defaultValue) {
		if (list.isEmpty()) {
			try {
				return defaultValue.get();
			} catch (Exception e) {
				throw ErrorWrap.toRuntimeException(e);
			}
		}
		return get(0);
	}

	@Override
	public TOut lastOrDefault(TOut defaultValue) {
		if (list.isEmpty())
			return defaultValue;
		// The last index comes from the source's knownSizeLong. For example, a size of 4 reads
		// get(3) and maps only that element.
		return get(list.knownSizeLong() - 1);
	}

	@Override
	public TOut lastOrCompute(Supplier<TOut> defaultValue) {
		if (list.isEmpty()) {
			try {
				return defaultValue.get();
			} catch (Exception e) {
				throw ErrorWrap.toRuntimeException(e);
			}
		}
		return get(list.knownSizeLong() - 1);
	}

	@Override
	public TOut first() throws IndexOutOfBoundsException {
		if (list.isEmpty())
			throw new IndexOutOfBoundsException("The given ReadList is empty.");
		return get(0);
	}

	@Override
	public TOut last() throws IndexOutOfBoundsException {
		if (list.isEmpty())
			throw new IndexOutOfBoundsException("The given ReadList is empty.");
		return get(list.knownSizeLong() - 1);
	}

	@Override
	public TOut single() throws IndexOutOfBoundsException {
		// Compares the size with 1, so an empty list and a list with several elements both throw.
		if (list.knownSizeLong() != 1)
			throw new IndexOutOfBoundsException("The given ReadList must contains single element.");
		return get(0);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		// Any IReadList or java.util.List can compare equal, because the comparison goes to
		// LineList.equals rather than checking the class.
		if (o instanceof IReadList)
			return LineList.equals(this, (IReadList<?>) o);
		if (o instanceof List)
			return LineList.equals(this, (List<?>) o);
		return false;
	}

	@Override
	public int hashCode() {
		// Reads the volatile field once into a local, so the check and the return use the same
		// value.
		int _hashCode = hashCode;
		if (_hashCode == 0) {
			_hashCode = LineList.hashCode(this);
			hashCode = _hashCode;
		}
		return _hashCode;
	}

	@Override
	public Enumeration<TOut> getEnumeration() {
		return En.fromReadList(this);
	}

}
