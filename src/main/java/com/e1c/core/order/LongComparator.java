/*
 * Orders boxed Long values in ascending numeric order through one shared comparator instance.
 */
package com.e1c.core.order;

import java.util.Comparator;

public class LongComparator implements Comparator<Long> {
		
	static LongComparator instance = new LongComparator();
		
	/**
	 * Возвращает общий экземпляр.
	 */
	public static LongComparator getInstance() {
		return instance;
	}
		
	@Override
	public int compare(Long x, Long y) {
		// Equality goes through longValue() because == on two Long objects compares references; 9
		// vs 2 gives 1, 2 vs 2 gives 0.
		return (x < y) ? -1 : ((x.longValue() == y.longValue()) ? 0 : 1);
	}
}
