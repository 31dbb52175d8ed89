package com.e1c.core.tests;

/**
 * Содержит информацию для случая, если сравнение двух отображений дало неуспешный результат
 * 
 */
public final class MapNotEqualsInfo extends NotEqualsInfo {

	/** Ключ несовпадающего элемента. */
	public Object key = null;
	/**
	 * These are the values found under key in the first and second map.
	 */
	public Object value1 = null;
	public Object value2 = null;
}
