/*
 * Answers first, last and single queries over an array by direct indexing, and reports the array
 * length as its known size. Empty arrays either yield the given default, call the supplier, or
 * throw IndexOutOfBoundsException.
 */
package com.e1c.core.collection;

import com.e1c.base.collection.IKnownSize;
import com.e1c.base.collection.IOne;
import com.e1c.base.exception.ErrorWrap;
import com.e1c.base.funcs.Supplier;

public class OneArray<T> implements IOne<T>, IKnownSize {

	T[] arr;

	public OneArray(T[] arr) {
		// Keeps the caller's array itself, so later writes to that array are seen by every query.
		this.arr = arr;
	}

	public boolean isEmpty() throws Exception {
		// The only member that accepts a null array, which it treats as empty.
		return arr == null || arr.length == 0;
	}

	@Override
	public int knownSize() {
		return arr.length;
	}

	@Override
	public long knownSizeLong() {
		return arr.length;
	}

	public T firstOrDefault(T defaultValue) {
		if (arr.length == 0)
			return defaultValue;
		return arr[0];
	}

	public T firstOrCompute(Supplier<T> defaultValue) {
		if (arr.length == 0) {
			try {
				return defaultValue.get();
			} catch (Exception e) {
				throw ErrorWrap.toRuntimeException(e);
			}
		}
		return arr[0];
	}

	public T lastOrDefault(T defaultValue) {
		if (arr.length == 0)
			return defaultValue;
		return arr[arr.length - 1];
	}

	public T lastOrCompute(Supplier<T> defaultValue) {
		if (arr.length == 0) {
			try {
				return defaultValue.get();
			} catch (Exception e) {
				throw ErrorWrap.toRuntimeException(e);
			}
		}
		return arr[arr.length - 1];
	}

	public T first() throws IndexOutOfBoundsException {
		if (arr.length == 0)
			throw new IndexOutOfBoundsException("The given array is empty.");
		return arr[0];
	}

	@Override
	public T last() throws IndexOutOfBoundsException {
		if (arr.length == 0)
			throw new IndexOutOfBoundsException("The given array is empty.");
		return arr[arr.length - 1];
	}

	public T single() throws IndexOutOfBoundsException {
		// Requires a length of exactly 1, so both empty and longer arrays throw.
		if (arr.length != 1)
			throw new IndexOutOfBoundsException("The given array must contains single element.");
		return arr[0];
	}

}
