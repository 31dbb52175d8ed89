/*
 * Orders boxed Float values; getInstance hands out one shared comparator instance.
 */
package com.e1c.core.order;

import java.util.Comparator;

/**
 * Сравнивает значения типа float.
 */
public class FloatComparator implements Comparator<Float> {
	
	static FloatComparator instance = new FloatComparator();
	
	/**
	 * Возвращает общий экземпляр.
	 */
	public static FloatComparator getInstance() {
		return instance;
	}
	
	@Override
	public int compare(Float o1, Float o2) {
		// Float.compareTo ranks -0.0f below 0.0f and NaN above every other value; a null argument
		// throws NullPointerException.
		return o1.compareTo(o2);
	}
}
