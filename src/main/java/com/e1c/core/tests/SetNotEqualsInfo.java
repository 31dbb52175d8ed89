package com.e1c.core.tests;

/**
 * Содержит информацию об ошибке сравнения двух множеств
 * 
 */
public final class SetNotEqualsInfo extends NotEqualsInfo {
	
	/** Значение, для которого не нашлось соответствия */
	public Object notFound = null;
}
