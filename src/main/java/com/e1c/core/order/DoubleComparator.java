/*
 * Orders boxed Double values; getInstance hands out one shared comparator instance.
 */
package com.e1c.core.order;

import java.util.Comparator;

/**
 * Сравнивает числа типа double.
 */
public class DoubleComparator implements Comparator<Double> {
		
		static DoubleComparator instance = new DoubleComparator();
		
		/**
		 * Возвращает общий экземпляр.
		 */
		public static DoubleComparator getInstance() {
			return instance;
		}
		
		@Override
		public int compare(Double o1, Double o2) {
			// Double.compareTo ranks -0.0 below 0.0 and NaN above every other value; a null
			// argument throws NullPointerException.
			return o1.compareTo(o2);
		}
}
