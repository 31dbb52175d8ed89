package com.e1c.core.order;

import com.e1c.base.collection.IKnownSize;
import com.e1c.core.MayClose;
import com.e1c.core.collection.KnownSize;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class MergeSort {

	/**
	 * Устраивает два отсортированных списка и возвращает третий отсортрованный.
	 * 
	 * @param left Первый отсортированный список.
	 * @param right Второй отсортированный список.
	 * @return Возвращает результат слияния, т.е. два устроенных списка left и rigth.
	 */
	public static <T> List<T> sort(List<T> left, List<T> right, Comparator<T> cmp) {
		// Presized to the sum of both inputs, so adding never grows the list.
		List<T> out = new ArrayList<>(left.size() + right.size());
		return sort(left, right, out, cmp);
	}
	
	/**
	 * Устраивает два отсортированных списка и возвращает третий отсортрованный.
	 * 
	 * @param left Первый отсортированный список.
	 * @param right Второй отсортированный список.
	 * @param out Список, куда будет сложен результат сортировки.
	 * @return Возвращает результат слияния, т.е. два устроенных списка left и rigth.
	 */
	public static <T> List<T> sort(List<T> left, List<T> right, List<T> out, Comparator<T> cmp) {
		
		int iLeft = 0;
		int iRight = 0;
		T vLeft, vRight;
		
		final int leftSize = left.size();
		final int rightSize = right.size();
		
		while (iLeft < leftSize) {
			// Right is used up: the rest of left is copied unchanged and no more comparisons are
			// made.
			if (iRight >= rightSize) {
				
				while (iLeft < leftSize) { out.add(left.get(iLeft++)); }
				return out;
			}
			
			vLeft = left.get(iLeft);
			vRight = right.get(iRight);
			/*
			 * Можно было бы использовать разные функторы для left and right,
			 * для того чтобы можно было сортировать коллекции разных, связаных
			 * отношением суперкласс/подкласс, типов. 
			 */
			int c = cmp.compare(vLeft, vRight);
			// Ties go to right, so among equal elements every right element precedes the matching
			// left one.
			if (c < 0) {
				out.add(vLeft);
				iLeft++;
			} else {
				out.add(vRight);
				iRight++;
			}
		}
		
		// Reached when left is used up; copies whatever remains of right.
		while (iRight < rightSize) { out.add(right.get(iRight++)); }
		return out;
	}
	
	/**
	 * Устраивает две отсортированные последовательности и возвращает отсортрованный список.
	 * 
	 * @param left Первая отсортированная последовательность.
	 * @param right Вторая отсортированная последовательность.
	 * @param out Список, куда будет сложен результат сортировки.
	 * @return Возвращает результат слияния, т.е. две устроенные последовательности left и rigth.
	 */
	public static <T> List<T> sort(Iterator<T> left, Iterator<T> right, List<T> out, Comparator<T> cmp) {
		
		T vLeft = null;
		T vRight = null;
		boolean hasLeft = false;
		boolean hasRight = false;
		
		while (hasLeft || left.hasNext()) {
			// Right is used up: flush a held left element first, then the rest of left, to keep
			// order.
			if (!hasRight && !right.hasNext()) {
				
				if (hasLeft) { out.add(vLeft); }
				while (left.hasNext()) { out.add(left.next()); }
				return out;
			}
			
			vLeft = hasLeft ? vLeft : left.next();
			vRight = hasRight ? vRight : right.next();
			/*
			 * Можно было бы использовать разные функторы для left and right,
			 * для того чтобы можно было сортировать коллекции разных, связаных
			 * отношением суперкласс/подкласс, типов. 
			 */
			int c = cmp.compare(vLeft, vRight);
			// The element that lost the comparison stays held for the next round; ties emit right
			// and hold left.
			if (c < 0) {
				hasLeft = false;
				hasRight = true;
				out.add(vLeft);
			} else {
				hasRight = false;
				hasLeft = true;
				out.add(vRight);
			}
		}

		// A right element may still be held after left runs dry and must come out before the rest
		// of right.
		if (hasRight) { out.add(vRight); }
		while (right.hasNext()) { out.add(right.next()); }
		return out;
	}
	
	/**
	 * Returns a re-iterable view: each iterator() call starts a fresh merge over new iterators of
	 * left and right, and nothing is merged until it is iterated.
	 */
	public static <T> Iterable<T> lazySort(Iterable<T> left, Iterable<T> right, Comparator<T> cmp) {
		
		long size1 = KnownSize.getKnownSizeLong(left);
		long size2 = KnownSize.getKnownSizeLong(right);
		
		// A negative known size means unknown, so the view must not advertise a size.
		if (size1 < 0 || size2 < 0) {
			
			class It2 implements Iterable<T> {

				@Override
				public Iterator<T> iterator() {
					return MergeSort.lazySort(left.iterator(), right.iterator(), -1, cmp);
				}
			}
			
			// Closing the view closes both sources when either of them is Closeable.
			if (left instanceof Closeable || right instanceof Closeable) {
				
				class It4 extends It2 implements Closeable {
					
					@Override
					public void close() throws IOException {
						MayClose.closeOne(left);
						MayClose.closeOne(right);
					}
				}
				
				return new It4();
				
			} else {
				
				return new It2();
			}
			
		} else {
			
			// Both sizes are known, so the merged size is their sum; for example 3 and 5 give 8.
			final long knownSize = size1 + size2;
			
			class It1 implements Iterable<T>, IKnownSize {

				@Override
				public Iterator<T> iterator() {
					
					return MergeSort.lazySort(left.iterator(), right.iterator(), knownSize, cmp);
				}

				@Override
				public int knownSize() {
					// Throws ArithmeticException when the sum does not fit into an int.
					return Math.toIntExact(knownSize);
				}

				@Override
				public long knownSizeLong() {
					return knownSize;
				}
			}
			
			if (left instanceof Closeable || right instanceof Closeable) {
				
				class It3 extends It1 implements Closeable {
					
					@Override
					public void close() throws IOException {
						MayClose.closeOne(left);
						MayClose.closeOne(right);
					}
				}
				
				return new It3();
				
			} else {
				
				return new It1();
			}
		}
	}
	
	public static <T> Iterator<T> lazySort(Iterator<T> left, Iterator<T> right, Comparator<T> cmp) {
		return lazySort(left, right, -1, cmp);
	}
	
	/**
	 * knownSize below 0 means the caller does not know it; the size is then taken from the
	 * iterators themselves if both report one.
	 */
	public static <T> Iterator<T> lazySort(Iterator<T> left, Iterator<T> right, long knownSize, Comparator<T> cmp) {
		class _It implements Iterator<T> {
			
			T vLeft = null;
			T vRight = null;
			boolean hasLeft = false;
			boolean hasRight = false;
					
			@Override
			public boolean hasNext() {
				// A held element counts as remaining even after its source iterator is used up.
				return hasLeft || hasRight || left.hasNext() || right.hasNext();
			}
	
			@Override
			public T next() {
				if (hasLeft || left.hasNext()) {
					
					if (hasRight || right.hasNext()) {
						
						// Fetch only on the side that holds nothing; the other side reuses the
						// element kept from the previous call.
						vLeft = hasLeft ? vLeft : left.next();
						vRight = hasRight ? vRight : right.next();
						/*
						 * Можно было бы использовать разные функторы для left and right,
						 * для того чтобы можно было сортировать коллекции разных, связаных
						 * отношением суперкласс/подкласс, типов. 
						 */
						int c = cmp.compare(vLeft, vRight);
						// The same tie rule as the eager merge: on equal elements the right one is
						// returned first.
						if (c < 0) {
							hasLeft = false;
							hasRight = true;
							return vLeft;
							
						} else {
							hasRight = false;
							hasLeft = true;
							return vRight;
						}
						
					} else {
						
						// Right is used up, so a held left element goes out before left is read
						// on.
						if (hasLeft) {
							hasLeft = false;
							return vLeft;
							
						} else {
							
							if (left.hasNext()) {
								return left.next();
							}
						}
					}
					
				} else {
					
					if (hasRight) {
						hasRight = false;
						return vRight;
						
					} else {
						
						if (right.hasNext()) {
							return right.next();
						}
					}
				}
				
				// Reached only when both sides hold nothing and both iterators are used up.
				throw new NoSuchElementException();
			}
		}
		
		if (knownSize < 0) {

			long size1 = KnownSize.getKnownSizeLong(left);
			long size2 = KnownSize.getKnownSizeLong(right);
			if (size1 >= 0 && size2 >= 0) {
				
				final long knownSize_ = size1 + size2;

				class _It2 extends _It implements IKnownSize {
					
					@Override
					public int knownSize() {
						return Math.toIntExact(knownSize_);
					}
					
					@Override
					public long knownSizeLong() {
						return knownSize_;
					}
				}
				
				return new _It2();
				
			} else {
			
				return new _It();
			}
			
		} else {
						
			class _It3 extends _It implements IKnownSize {
				
				@Override
				public int knownSize() {
					return Math.toIntExact(knownSize);
				}
				
				@Override
				public long knownSizeLong() {
					return knownSize;
				}
			}
			
			return new _It3();
		}
	}
}
