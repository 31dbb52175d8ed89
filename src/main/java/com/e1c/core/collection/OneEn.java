/*
 * Reads first, last or single values from an Enumeration, then closes the enumeration in a finally
 * block. Each query first calls ensureOpen and closes afterward, so an instance answers one query.
 * lastOrCompute picks the cheapest route it can find: it delegates to an IReadList, skips ahead
 * using the props' skip and size traits, or walks every element. Checked exceptions are rethrown
 * through ErrorWrap.
 */
package com.e1c.core.collection;

import com.e1c.base.collection.ICanSkip;
import com.e1c.base.collection.IEnumerationProps;
import com.e1c.base.collection.IKnownSize;
import com.e1c.base.collection.IMaxSize;
import com.e1c.base.collection.IOne;
import com.e1c.base.collection.IReadList;
import com.e1c.base.exception.ErrorWrap;
import com.e1c.base.funcs.Supplier;
import com.e1c.core.MayClose;

import java.io.Closeable;
import java.util.Enumeration;

public class OneEn<T> implements IOne<T>, Closeable {

	protected final Enumeration<T> en;
	protected final IEnumerationProps<T> iterProps;
	/**
	 * Built by MayClose.of from the same enumeration, and closed after every query.
	 */
	protected final MayClose closeable;

	public OneEn(Enumeration<T> en) {
		this(en, EnumerationProps.of(en));
	}

	public OneEn(Enumeration<T> en, IEnumerationProps<T> iterProps) {
		if (en == null)
			en = En.empty();
		this.closeable = MayClose.of(en);
		this.en = en;
		this.iterProps = iterProps;
	}

	public static <T> IOne<T> of(Enumeration<T> iter) {
		return new OneEn<>(iter);
	}

	public static <T> IOne<T> of(Enumeration<T> iter, IEnumerationProps<T> iterProps) {
		return new OneEn<>(iter, iterProps);
	}

	public T firstOrDefault(T defaultValue) {
		closeable.ensureOpen();
		try {
			if (!en.hasMoreElements())
				return defaultValue;
			return en.nextElement();
		} finally {
			this.closeable.close();
		}
	}

	public T firstOrCompute(Supplier<T> defaultValue) {
		closeable.ensureOpen();
		try {
			if (!en.hasMoreElements())
				return defaultValue.get();
			return en.nextElement();
		} catch (Exception e) {
			throw ErrorWrap.toRuntimeException(e);
		} finally {
			this.closeable.close();
		}
	}

	public T lastOrDefault(T defaultValue) {
		try {
			// The default is captured in a supplier, so lastOrCompute returns it only when no last
			// element is found.
			return lastOrCompute(() -> defaultValue);
		} catch (Exception ex) {
			throw ErrorWrap.toRuntimeException(ex);
		}
	}

	public T lastOrCompute(Supplier<T> defaultValue) {
		closeable.ensureOpen();
		try {
			if (en instanceof IReadList<?>) {
				@SuppressWarnings("unchecked")
				IReadList<T> list = (IReadList<T>) en;
				return list.lastOrCompute(defaultValue);
			}

			ICanSkip canSkip = iterProps.asCanSkip();
			if (canSkip != null) {
				IKnownSize knownSize = iterProps.asKnownSize();
				if (knownSize != null) {
					// With a known size, skips all but the last element and reads one more. For
					// example, a size of 5 calls skip(4) and then nextElement. If the skip fails,
					// or nothing is left after it, the supplier is used.
					long c = knownSize.knownSize();
					if (c == 0)
						return defaultValue.get();
					if (!canSkip.skip(c - 1))
						return defaultValue.get();
					if (!en.hasMoreElements())
						return defaultValue.get();
					return en.nextElement();
				}
				IMaxSize maxSize = iterProps.asMaxSize();
				if (maxSize != null) {
					// Tries jumps that halve until a skip succeeds, then falls through to the
					// linear walk over what remains. For example, a maxSize of 100 tries skip(50),
					// then 25, 12, 6, 3 and 1, stopping at the first one that returns true.
					long c = maxSize.maxSize() / 2;
					do {
						if (canSkip.skip(c)) {
							if (c > 10 && canSkip.skip(c + c / 2) && canSkip.skip(c + c / 2 + c / 3)) {
							}
							break;
						}
						c = c / 2;
					} while (c != 0); // Даже индекс нулевого элемента не доступен.
				}
			} else if (en instanceof IKnownSize) { // Нельзя пропустить вперед,
													// но возможно можно
													// узнать размер.
				long c = ((IKnownSize) en).knownSize();
				// Without skipping, a known size only limits how far the walk may go: sizes of
				// 10,000,000 or more throw instead of iterating.
				if (c < 10_000_000) {
					// Хорошо, пропускаем.
				} else
					throw new IndexOutOfBoundsException("The given iterator is too long to jump to last element.");
			}
			// An enumeration that declares infinite items is rejected before the walk, since that
			// walk would never finish.
			if (iterProps.isInfinityItems()) {
				// Infinity iterators has infinity elements! =)
				throw new IndexOutOfBoundsException();
			}
			if (!en.hasMoreElements())
				return defaultValue.get();
			T last = null;
			// Walks to the end, keeping the last element read.
			while (en.hasMoreElements())
				last = en.nextElement();
			return last;
		} catch (Exception e) {
			throw ErrorWrap.toRuntimeException(e);
		} finally {
			this.closeable.close();
		}
	}

	@Override
	public T last() {
		try {
			return lastOrCompute(() -> {
				// This supplier's IndexOutOfBoundsException is caught by lastOrCompute and
				// rethrown through ErrorWrap.
				throw new IndexOutOfBoundsException(
						"The given Iterator is empty or skip to last element has failed.");
			});
		} catch (Exception e) {
			throw ErrorWrap.toRuntimeException(e);
		}
	}

	public T first() {
		closeable.ensureOpen();
		try {
			if (!en.hasMoreElements()) {
				throw new IndexOutOfBoundsException("The given Iterator is empty.");
			}
			return en.nextElement();
		} finally {
			this.closeable.close();
		}
	}

	public T single() {
		closeable.ensureOpen();
		try {
			if (!en.hasMoreElements()) {
				throw new IndexOutOfBoundsException("The given Iterator is empty.");
			}
			T v = en.nextElement();
			// Reads at most two elements; a second one makes the call throw.
			if (en.hasMoreElements()) {
				throw new IndexOutOfBoundsException("The given Iterator must contains single element.");
			}
			return v;
		} finally {
			this.closeable.close();
		}
	}

	@Override
	public void close() {
		closeable.close();
	}

}
