/*
 * Orders strings while ignoring letter case; getInstance hands out one shared comparator instance.
 */
package com.e1c.core.order;

import java.util.Comparator;

/**
 * Сравнение строчных значений без учёта регистра.
 */
public class TextIgnoreCaseComparator implements Comparator<String> {
		
		static TextIgnoreCaseComparator instance = new TextIgnoreCaseComparator();
		
		/**
		 * Возвращает общий экземпляр.
		 */
		public static TextIgnoreCaseComparator getInstance() {
			return instance;
		}
		
		@Override
		public int compare(String o1, String o2) {
			// compareToIgnoreCase folds each char through upper and lower case without locale
			// rules, so "abc" and "ABC" compare as 0.
			return o1.compareToIgnoreCase(o2);
		}
}
