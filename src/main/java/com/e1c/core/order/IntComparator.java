/*
 * Orders boxed Integer values in ascending numeric order through one shared comparator instance.
 */
package com.e1c.core.order;

import java.util.Comparator;

public class IntComparator implements Comparator<Integer> {
	
	final static IntComparator instance = new IntComparator();
	
	/**
	 * Возвращает общий экземпляр.
	 */
	public static IntComparator getInstance() {
		return instance;
	}
	
	@Override
	public int compare(Integer x, Integer y) {
		// Equality goes through intValue() because == on two Integer objects compares references;
		// 3 vs 7 gives -1, 7 vs 7 gives 0.
		return (x < y) ? -1 : ((x.intValue() == y.intValue()) ? 0 : 1);
	}
}
