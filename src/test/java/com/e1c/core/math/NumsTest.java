/*
 * Checks Nums parsing of integer text with radix prefixes and sign, encoding an int into the end
 * of a char buffer, and trimming of fraction text.
 */
package com.e1c.core.math;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class NumsTest {

    @Test
    void integerTextWithRadixPrefixes() {
        assertEquals(15, Nums.decodeInt("0o17"));
        assertEquals(15, Nums.decodeInt("017"));
        assertEquals(255, Nums.decodeInt("#ff"));
        // The negative form reaches Integer.MIN_VALUE, while the positive 0x80000000 overflows.
        assertEquals(Integer.MIN_VALUE, Nums.decodeInt("-0x80000000"));
        assertEquals("1", Nums.removeZeroFraction("1.000"));
        char[] buf = new char[8];
        assertEquals(3, Nums.encodeInt(-255, buf, '-', "0123456789abcdef".toCharArray(), 16));
        // Digits are written at the end of the buffer: 3 chars land at indexes 5 to 7 of 8.
        assertEquals("-ff", new String(buf, 5, 3));
    }

    @Test
    void prefixesFractionsAndDigits() {
        IntStr s = Nums.parseIntPrefix("-0b101");
        assertTrue(s.negative);
        assertEquals(2, s.radix);
        assertEquals("101", s.extractDigits());
        assertEquals(-5L, Nums.decodeLong("-0b101"));
        assertThrows(NumberFormatException.class, () -> Nums.decodeInt("0x80000000"));
        assertEquals("1.50", Nums.removeZeroFraction("1.50"));
        assertEquals("10", Nums.removeZeroFraction("10"));
        // A comma is accepted as the fraction separator.
        assertEquals("12", Nums.removeFraction("12,75"));
        char[] digits = "-1a".toCharArray();
        assertEquals(-26, Nums.decodeInt(digits, 0, 3, 16, '-', c -> Character.digit(c, 16)));
    }
}
