package com.e1c.core.math;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 Расчёты
 */
public final class Calc {
	
	private Calc() {
		
	}
	
	/**
	 Максимальное количество двоичных разрядов,
	 куда они могут поместиться, зависит,
	 с какой системе кодирования задаётся его представление.
	@param digitCount - количество разрядов в представлении с основанием radix
	@return количество двоичных разрядов
	@param radix - 2-ая, 4-ая, ..., 16-ая система кодирования.
	 */
	public static int countMaxBits(int digitCount, int radix) {
		// The radix is not checked here; logNtoLog2 rejects only values <= 0.
		if(digitCount <= 0) {
			throw new IllegalArgumentException("digitCount must be > 0.");
		}
		return logNtoLog2(radix, digitCount);
	}
	
	public static boolean isPowerOfTwo(int val) {
		// Zero is excluded explicitly because 0 & -1 == 0. Integer.MIN_VALUE also passes this
		// test.
		return (val != 0) ? ((val & (val - 1)) == 0) : false;
	}
	
	public static boolean isPowerOfTwo(long val) {
		return (val != 0) ? ((val & (val - 1)) == 0) : false;
	}
	
	/**
	 Вычисляет двоичный логарифм.
	 
	 @param val
	 для степеней двойки (2, 4, 8 и т. п.) логарифм точный,
	 для других значений округляется вверх.
	
	 @return двоичный логарифм = {@code 32 - Integer.numberOfLeadingZeros(val-1)}
	 */
	public static int log2(int val) {
		if (val == 0) {
			throw new IllegalArgumentException("Cannot get a logarithm of 0.");
		}
		// Rounds up: val=5 gives 32-29 = 3; val=1 gives 0. A negative val gives 32.
		return Integer.SIZE - Integer.numberOfLeadingZeros(val-1);
	}
	
	/**
	 Вычисляет двоичный логарифм.
	 
	 @param val
	 для степеней двойки (2, 4, 8 и т. п.) логарифм точный,
	 для других значений округляется вверх.
	
	 @return двоичный логарифм = {@code 64 - Long.numberOfLeadingZeros(val-1)}
	 @see Long#numberOfLeadingZeros(long)
	 @see Long#SIZE
	 */
	public static int log2(long val) {
		if (val == 0) {
			throw new IllegalArgumentException("Cannot get a logarithm of 0.");
		}
		return Long.SIZE - Long.numberOfLeadingZeros(val-1);
	}
	
	/**
	 Пересчитывает из логарифма по основанию n в двоичный
	 логарифм.
	 <p>
	 Для степеней двойки и десятичного логарифма используются
	 отдельные вычисления.
	 Для других значений вычисления идут по универсальной формуле:
	 <pre>
	 log_2(x) = log_n(x) / log_n(2)
	 </pre>
	 </p>
	
	 @param n
	 основание логарифма
	 @param log_n_x
	 логарифм аргумента по основанию n.
	
	 @return двоичный логарифм, округлённый вверх.
	 */
	public static int logNtoLog2(int n, int log_n_x) {
		if (n <= 0) {
			throw new IllegalArgumentException("n must be > 0");
		}
		if (Calc.isPowerOfTwo(n)) {
			// Exact for powers of two: 3 hexadecimal digits give 3*4 = 12 bits.
			return log_n_x * log2(n);
		}
		if (n == 10) {
			return log10ToLog2(log_n_x);
		}
		// Example: n=3, 5 digits gives log_3(2) = 0.6309, and 5/0.6309 = 7.92 rounds up to 8 bits
		// (3^5 = 243 < 256).
		double log_n_2 = LOG10_2 / Math.log10(n);
		double log_2_x = Math.ceil(log_n_x / log_n_2);
		// The value is already whole after ceil; round only converts it to int.
		return Math.round((float)log_2_x);
	}
	/**
	 Пересчитывает из логарифма по основанию n в двоичный
	 логарифм.
	 <p>
	 Для степеней двойки и десятичного логарифма используются
	 отдельные вычисления.
	 Для других значений вычисления идут по универсальной формуле:
	 <pre>
	 log_2(x) = log_n(x) / log_n(2)
	 </pre>
	 </p>
	
	 @param n
	 основание логарифма
	 @param log_n_x
	 логарифм аргумента по основанию n.
	
	 @return двоичный логарифм, округлённый вверх.
	 */
	public static long logNtoLog2(long n, long log_n_x) {
		if (n <= 0) {
			throw new IllegalArgumentException("n must be > 0");
		}
		if (Calc.isPowerOfTwo(n)) {
			return log_n_x * log2(n);
		}
		if (n == 10) {
			return log10ToLog2(log_n_x);
		}
		double log_n_2 = LOG10_2 / Math.log10(n);
		double log_2_x = Math.ceil(log_n_x / log_n_2);
		return Math.round(log_2_x);
	}
	
	/**
	 Логарифм 2 по основанию 10.
	 */
	public static final double LOG10_2 = 0.3010299956639812;
	/**
	 Пересчитывает из десятичного логарифма в двоичный
	 логарифм.
	 <p>
	 Если логарифм равен
	 <b>0</b> в любой системе логарифмы равны
	 <b>0</b>.
	 </p>
	 @param log10_x
	 десятичный логарифм аргумента
	 @return двоичный логарифм = {@code log10_x / log10(2)}, округлённый вверх.
	 @see #LOG10_2
	 @see #logNtoLog2(int, int)
	 @see #logNtoLog2(long, long)
	 */
	public static int log10ToLog2(int log10_x) {
		// Example: 3 decimal digits give ceil(3/0.30103) = ceil(9.966) = 10 bits (999 < 1024).
		return Math.round((float)Math.ceil(log10_x / LOG10_2));
	}
	/**
	 Пересчитывает из десятичного логарифма в двоичный
	 логарифм.
	 <p>
	 Если логарифм равен
	 <b>0</b> в любой системе логарифмы равны
	 <b>0</b>.
	 </p>
	 @param log10_x
	 десятичный логарифм аргумента
	 @return двоичный логарифм = {@code log10_x / log10(2)}, округлённый вверх.
	 @see #LOG10_2
	 @see #logNtoLog2(long, long)
	 @see #logNtoLog2(int, int)
	 */
	public static long log10ToLog2(long log10_x) {
		return Math.round(Math.ceil(log10_x / LOG10_2));
	}
	
	/**
	 @param a - лучше всего исходное число
	 @param b - лучше всего результат
	 @return относительная ошибка (разность) двух чисел.
	 */
	public static double relativeErr(double a, double b) {
		// Divides by the larger magnitude, so the result is NaN when both values are 0.
		return Math.abs(a - b) / Math.max(Math.abs(a), Math.abs(b));
	}
	
	/**
	 @param places количество знаков после запятой
	 */
	public static BigDecimal decRound(double value, int places) {
		if(places < 0) throw new IllegalArgumentException();
		// valueOf uses the shortest decimal string of the double, so 2.675 rounds to 2.68 and not
		// to the binary value below it.
		return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP);
	}
}
