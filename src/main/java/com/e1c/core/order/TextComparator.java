/*
 * Orders strings exactly and case-sensitively; getInstance hands out one shared comparator
 * instance.
 */
package com.e1c.core.order;

import java.util.Comparator;

/**
 * Точное алфавитное сравнение строчных значений.
 */
public class TextComparator implements Comparator<String> {
		
		static TextComparator instance = new TextComparator();
		
		/**
		 * Возвращает общий экземпляр.
		 */
		public static TextComparator getInstance() {
			return instance;
		}
		
		@Override
		public int compare(String o1, String o2) {
			// String.compareTo compares UTF-16 code units with no locale rules, so "Z" sorts
			// before "a".
			return o1.compareTo(o2);
		}
		
	}
