package com.e1c.core.tests;

/**
 * Содержит информацию для случая, если сравнение двух объектов по полям дало неуспешный результат
 * 
 */
public final class FieldNotEqualsInfo extends NotEqualsInfo {

	/** Название поля, содержащего не одинаковые значения. */
	public String field = null;
}
