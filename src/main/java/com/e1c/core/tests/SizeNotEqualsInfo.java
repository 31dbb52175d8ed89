package com.e1c.core.tests;

/**
 * Содержит информацию об ошибке сравнения размеров двух коллекций
 * 
 */
public final class SizeNotEqualsInfo extends NotEqualsInfo {

	/** Разница размеров сравниваемых коллекций */
	public int sizeDiff = 0;
}
