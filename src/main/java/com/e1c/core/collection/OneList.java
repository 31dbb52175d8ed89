/*
 * Answers first, last and single queries over a java.util.List by index, and reports list.size()
 * as its known size. On an empty list each query returns the default, calls the supplier, or
 * throws IndexOutOfBoundsException.
 */
package com.e1c.core.collection;

import com.e1c.base.collection.IKnownSize;
import com.e1c.base.collection.IOne;
import com.e1c.base.exception.ErrorWrap;
import com.e1c.base.funcs.Supplier;

import java.util.Collections;
import java.util.List;

public class OneList<T> implements IOne<T>, IKnownSize {

	List<T> list;

	public OneList(List<T> list) {
		// A null list becomes an immutable empty list, so every query sees size 0 instead of
		// dereferencing null.
		if (list == null)
			list = Collections.emptyList();
		// The list is held by reference, so later changes to it show up in every query.
		this.list = list;
	}

	@Override
	public int knownSize() {
		return list.size();
	}

	@Override
	public long knownSizeLong() {
		return list.size();
	}

	public T firstOrDefault(T defaultValue) {
		if (list.isEmpty())
			return defaultValue;
		return list.get(0);
	}

	public T firstOrCompute(Supplier<T> defaultValue) {
		if (list.isEmpty()) {
			try {
				return defaultValue.get();
			} catch (Exception e) {
				throw ErrorWrap.toRuntimeException(e);
			}
		}
		return list.get(0);
	}

	public T lastOrDefault(T defaultValue) {
		if (list.isEmpty())
			return defaultValue;
		// The last element is read at index size - 1. For example, a list of 3 reads get(2).
		return list.get(list.size() - 1);
	}

	public T lastOrCompute(Supplier<T> defaultValue) {
		if (list.isEmpty()) {
			// The supplier is called only for an empty list; its checked exceptions are rethrown
			// through ErrorWrap.
			try {
				return defaultValue.get();
			} catch (Exception e) {
				throw ErrorWrap.toRuntimeException(e);
			}
		}
		return list.get(list.size() - 1);
	}

	public T first() throws IndexOutOfBoundsException {
		if (list.isEmpty())
			throw new IndexOutOfBoundsException("The given ReadList is empty.");
		return list.get(0);
	}

	@Override
	public T last() throws IndexOutOfBoundsException {
		if (list.isEmpty())
			throw new IndexOutOfBoundsException("The given ReadList is empty.");
		return list.get(list.size() - 1);
	}

	public T single() throws IndexOutOfBoundsException {
		// Requires a size of exactly 1, so both empty and longer lists throw.
		if (list.size() != 1)
			throw new IndexOutOfBoundsException("The given ReadList must contains single element.");
		return list.get(0);
	}

}
