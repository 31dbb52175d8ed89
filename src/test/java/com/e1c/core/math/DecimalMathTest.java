/*
 * Checks NormDecimal, whose text form is 0.digits E exponent with trailing zeros dropped, along
 * with the integer helpers in Calc and BigNum.
 */
package com.e1c.core.math;

import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;

import static org.junit.jupiter.api.Assertions.*;

class DecimalMathTest {

    @Test
    void decimalAndIntegerMathHelpers() {
        // 1200 keeps the digits 12 and is shown as 0.12E+4, since 0.12 × 10^4 = 1200.
        assertEquals("0.12E+4", new NormDecimal("1200").toString());
        NormDecimal restored = NormDecimal.restore(BigInteger.valueOf(123), 2);
        // The digits 123 with 2 give 0.123 × 10^2 = 12.3.
        assertEquals("0.123E+2", restored.toString());
        assertEquals(new BigDecimal("12.3"), restored.stripTrailingZeros());
        // Equality is by value, so 12.30 equals 12.3.
        assertTrue(new NormDecimal("12.30").equals(new BigDecimal("12.3")));
        // Rounded to 3 digits, 98765 becomes 98800, which is 0.988E+5.
        assertEquals("0.988E+5", new NormDecimal(new BigDecimal(98765), new MathContext(3)).toString());
        // Rounded to 3 digits, 99999 becomes 100000; the carry adds a digit, and normalizing
        // leaves 0.1E+6.
        assertEquals("0.1E+6", new NormDecimal(new BigDecimal(99999), new MathContext(3)).toString());
        assertEquals(new NormDecimal("1E+5"), new NormDecimal(BigInteger.valueOf(99999), 0, new MathContext(3)));
        // log2 rounds up: 5 gives 3, and 2^32 + 1 gives 33.
        assertEquals(3, Calc.log2(5));
        // The double 2.675 is stored slightly below 2.675, yet the result is 2.68.
        assertEquals(new BigDecimal("2.68"), Calc.decRound(2.675, 2));
    }

    @Test
    void normalizedPartsAndDigits() {
        NormDecimal d = new NormDecimal("-0.00120");
        assertEquals(BigInteger.valueOf(-12), d.mantissa());
        assertEquals(-2, d.exp());
        assertEquals(2, d.digitCount());
        // -0.00120 is -12 × 10^-4, shown as -0.12 × 10^-2 with two digits.
        assertEquals("-0.12E-2", d.toString());
        assertSame(d, NormDecimal.of(d));
        assertEquals(new NormDecimal("1.2E-3").negate(), d);
        // Equality with a BigInteger is not numeric: 120 fails while 12 passes.
        assertTrue(new NormDecimal("120").equals(BigInteger.valueOf(120)) == false);
        assertTrue(new NormDecimal("12").equals(BigInteger.valueOf(12)));

        assertEquals(1, BigNum.digitCount(BigInteger.ZERO));
        assertEquals(3, BigNum.digitCount(BigInteger.valueOf(999)));
        // The sign is not counted, so -1000 has 4 digits; zero has 1 digit.
        assertEquals(4, BigNum.digitCount(BigInteger.valueOf(-1000)));
        DecimalParts p = BigNum.stripTrailingZeros(BigInteger.valueOf(-1200));
        assertEquals(BigInteger.valueOf(-12), p.value);
        // -1200 splits into -12 with scale -2, which is -12 × 10^2.
        assertEquals(-2, p.scale);
    }

    @Test
    void calcRulesAndErrors() {
        assertEquals(0, Calc.log2(1));
        assertEquals(4, Calc.log2(16));
        assertEquals(33, Calc.log2(1L << 32 | 1));
        assertThrows(IllegalArgumentException.class, () -> Calc.log2(0));
        assertFalse(Calc.isPowerOfTwo(0));
        assertTrue(Calc.isPowerOfTwo(64L));
        assertFalse(Calc.isPowerOfTwo(12));
        assertEquals(8, Calc.countMaxBits(2, 16));
        assertThrows(IllegalArgumentException.class, () -> Calc.countMaxBits(0, 16));
        assertThrows(IllegalArgumentException.class, () -> Calc.decRound(1.0, -1));
        assertEquals(0.5, Calc.relativeErr(-2, -1));
    }
}
