package com.e1c.core.math;

/**
 Результат разбора знака и префикса
 системы кодирования целого числа в строке.
 @see Nums#parseIntPrefix(String)
 */
public class IntStr {
	/**
	 Исходная строка.
	 */
	public String str;
	/**
	 Основание системы кодирования:
	 0x, # ~ 16;
	 0o, 0 ~ 8;
	 0b ~ 2;
	 без префикса ~ 10.
	 */
	public int radix;
	/**
	 Для обхода знака и префикса.
	 */
	public int offset;
	/**
	 * The sign is stored separately; the characters from offset on contain neither sign nor
	 * prefix.
	 */
	public boolean negative;

	public String extractDigits() {
		return (offset == 0) ? str : str.substring(offset);
	}
}
