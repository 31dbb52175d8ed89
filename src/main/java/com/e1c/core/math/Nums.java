package com.e1c.core.math;

import com.e1c.base.text.ICodePoint;

/**
 Преобразования и конвертации
 целых чисел.
 */
public class Nums {
	/**
	 Учитывает знак и префиксы открывающие основания систем
	 счисления:
	 <ul>
	   <li>
	     2 - 0b;
	   </li>
	   <li>
	     8 - 0o, 0 перед другими цифрами;
	   </li>
	   <li>
	     10 - без префикса по умолчанию.
	   </li>
	   <li>
	     16 - 0x, #.
	   </li>
	 </ul>
	 */
	public static IntStr parseIntPrefix(String nm) {
		int radix = 10;
		int offset = 0;
		boolean negative = false;

		int len = nm.length();

		if (len == 0) {
			throw new NumberFormatException("Zero length string");
		}
		char firstChar = nm.charAt(0);
		if (firstChar == '-') {
			negative = true;
			offset++;
		}
		else if (firstChar == '+') {
			offset++;
		}
		
		// The prefixes are case sensitive: "0X" and "0B" are not recognized.
		if (nm.startsWith("0x", offset)) {
			offset += 2;
			radix = 16;
		}
		else if (nm.startsWith("#", offset)) {
			offset++;
			radix = 16;
		}
		else if (nm.startsWith("0o", offset)) {
			offset += 2;
			radix = 8;
		}
		else if (nm.startsWith("0b", offset)) {
			offset += 2;
			radix = 2;
		}
		else if (nm.startsWith("0", offset) && (nm.length() > (1 + offset))) {
			offset += 1;
			radix = 8;
		}
		// Rejects a second sign after the prefix, e.g. "-0x-5".
		if (nm.startsWith("-", offset) || nm.startsWith("+", offset)) {
			throw new NumberFormatException("Sign character in wrong position");
		}
		
		IntStr res = new IntStr();
		res.str = nm;
		res.radix = radix;
		res.offset = offset;
		res.negative = negative;
		return res;
	}
	/**
	 Работает также как {@link Integer#decode(String)},
	 но дополнительно распознаёт префиксы
	 {@code 0o} и {@code 0b}.
	 */
	public static int decodeInt(String value) {
		IntStr r = parseIntPrefix(value);
		// No sign and no prefix: the string is parsed as decimal unchanged.
		if(r.offset == 0){
			return Integer.parseInt(value);
		}
		String positive = value.substring(r.offset);
		try {
			int num = Integer.parseInt(positive, r.radix);
			return r.negative ? -num : num;
		}
		catch(NumberFormatException e){
			if(r.negative){
				// The minimum value does not fit as a positive number, so it is parsed again with
				// the sign: "-0x80000000".
				return Integer.parseInt("-" + positive, r.radix);
			}
			throw e;
		}
	}
	/**
	 Работает также как {@link Long#decode(String)},
	 но дополнительно распознаёт префиксы
	 {@code 0o} и {@code 0b}.
	 */
	public static long decodeLong(String value) {
		IntStr r = parseIntPrefix(value);
		if(r.offset == 0){
			return Long.parseLong(value);
		}
		String positive = value.substring(r.offset);
		try {
			long num = Long.parseLong(positive, r.radix);
			return r.negative ? -num : num;
		}
		catch(NumberFormatException e){
			if(r.negative){
				return Long.parseLong("-" + positive, r.radix);
			}
			throw e;
		}
	}
	
	/**
	 Удаляет дробную часть вместе с разделителем,
	 если она состоит только из нулей.
	 Т. З.: "1.000" -> "1".
	 */
	public static String removeZeroFraction(String number) {
		int i = number.length() - 1;
		if (i <= 0) {
			return number;
		}
		if (number.charAt(i) != '0') {
			return number;
		}
		// Stops at index 0, so a leading zero never becomes the cut point: "0" and "00" are
		// returned unchanged.
		while(--i > 0) {
			if (number.charAt(i) != '0') {
				break;
			}
		}
		char c = number.charAt(i);
		// Дробной части нет или в ней есть не только нули.
		if (c != '.' && c != ',') {
			return number;
		}
		// "1.000" gives "1"; "1." and "10" stay, as they do not end with a zero after a separator.
		return number.substring(0, i);
	}
	/**
	 Удаляет дробную часть.
	 
	 @return - целое число до разделительного знака.
	 */
	public static String removeFraction(String number) {
		// A dot is preferred; a comma is searched for only when there is no dot.
		int i = number.indexOf('.', 0);
		if (i < 0) {
			i = number.indexOf(',', 0);
		}
		if (i < 0) {
			return number;
		}
		return number.substring(0, i);
	}
	
	public static int encodeInt(int num, char [] buf, char minus, char [] digits, int radix) {
		boolean negative = num < 0;
		if(!negative) {
			// The work is done with negative values, since Integer.MIN_VALUE has no positive
			// counterpart.
			num = -num;
		}
		// Digits are written right to left at the end of buf; the result is the number of
		// characters used, counted from the end.
		int charPos = buf.length - 1;
		while(num <= -radix) {
			buf[charPos--] = digits[ -(num % radix)];
			num /= radix;
		}
		buf[charPos] = digits[-num];
		if(negative) {
			buf[--charPos] = minus;
		}
		return buf.length - charPos;
	}
	
	public static int decodeInt(char [] buf, int i, int len, int radix, char minus, ICodePoint codePoint) {
		int decoded = 0;
		boolean negative = false;
		int end = i + len;
		// Each minus flips the sign, so "--5" is 5.
		while(i < end && buf[i] == minus){
			negative = !negative;
			i++;
		}
		for(;i<end; i++){
			int cp = codePoint.getCodePoint(buf[i]);
			// Accumulated as a negative value, so the minimum value fits; a digit at or above radix
			// and an overflow are rejected.
			if(cp == -1 || cp >= radix || decoded < (Integer.MIN_VALUE + cp) / radix) {
				throw new NumberFormatException();
			}
			decoded = decoded * radix - cp;
		}
		if(!negative && decoded == Integer.MIN_VALUE) {
			throw new NumberFormatException();
		}
		return negative ? decoded : -decoded;
	}
}
