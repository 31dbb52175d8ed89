package com.e1c.core.math;

import java.math.BigInteger;

public class BigNum {
	/**
	 Десятичный логарифм 2.0 ({@code ln(2) / ln(10)}).
	 */
	static final double LN2_DIV_LN10 = Math.log(2.0) / Math.log(10.0);
	
	public static final BigInteger NEGATIVE_TEN = BigInteger.valueOf(-10L);

	/**
	 Количество десятичных разрядов числа.
	 Для нуля возвращает 1.
	 */
	public static int digitCount(BigInteger number) {
		if (number.signum() == 0) {
			return 1;
		}
		// Estimate from the bit length; it can exceed the real count by one. Example: 999 has 10
		// bits, 10*0.301+1 = 4, and 10^3 > 999 gives 3.
		int digitCount = (int)((number.bitLength() * LN2_DIV_LN10) + 1);
		// Fixes the overestimate by comparing with the smallest number that has digitCount digits.
		if (BigInteger.TEN.pow(digitCount - 1).compareTo(number.abs()) > 0) {
			digitCount--;
		}
		return digitCount;
	}
	
	/**
	 Удаляет десятичные нули в конце числа intVal.
	 Количество удалённых нулей возвращается
	 как отрицательный масштаб.
	 */
	public static DecimalParts stripTrailingZeros(BigInteger intVal) {
		// Zero is returned unchanged with scale 0.
		DecimalParts res = new DecimalParts();
		res.scale = 0;
		res.value = intVal;
		
		int sign = intVal.signum();
		if (sign == 0)
			return res;
		
		BigInteger ten = BigInteger.TEN;
		if (sign < 0) {
			ten = NEGATIVE_TEN;
		}
		int count = 0;
		
		// Even values only, since a number ending in 0 is even; this skips the division for odd
		// values. A negative value is compared against -10.
		while ((sign > 0 ? intVal.compareTo(ten) >= 0 : intVal.compareTo(ten) <= 0) && !intVal.testBit(0)) {
			BigInteger[] qr = intVal.divideAndRemainder(BigInteger.TEN);
			if (qr[1].signum() != 0)
				break;
			intVal = qr[0];
			count++;
		}
		// A negative scale means the removed zeros multiply the value again: 1200 gives value 12
		// and scale -2.
		res.scale = -count;
		res.value = intVal;
		return res;
	}

}
