/*
 * Adapts a java.util.Iterator to OneEn by wrapping it with En.fromIter. Props come from
 * EnumerationProps.of on the iterator unless given, and all first, last, single and closing
 * behavior comes from OneEn.
 */
package com.e1c.core.collection;

import com.e1c.base.collection.IEnumerationProps;

import java.util.Iterator;

public class OneIter<T> extends OneEn<T> {

	public OneIter(Iterator<T> iter) {
		this(iter, EnumerationProps.of(iter));
	}

	public OneIter(Iterator<T> iter, IEnumerationProps<T> props) {
		super(En.fromIter(iter), props);
	}

	public static <T> OneIter<T> of(Iterable<T> iter) {
		// Asks the Iterable for one new iterator on each call.
		return new OneIter<>(iter.iterator());
	}

	public static <T> OneIter<T> of(Iterator<T> iter) {
		return new OneIter<>(iter);
	}

	public static <T> OneIter<T> of(Iterator<T> iter, IEnumerationProps<T> props) {
		return new OneIter<>(iter, props);
	}

}
