/*
 * Checks IgnoreCase search and comparison, including Cyrillic letters, and Utf8's byte-length and
 * character-count calculations.
 */
package com.e1c.core.text;

import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.*;

class CaseAndUtf8Test {

    @Test
    void caseInsensitiveComparisonAndUtf8Sizes() {
        assertEquals(6, IgnoreCase.indexOf("Hello World", "WORLD", 0));
        assertTrue(IgnoreCase.startsWith("ПРИВЕТ", "при"));
        assertEquals(2, Utf8.getBytesLength("é"));
        // The NUL character counts as two bytes, as in modified UTF-8, rather than one.
        assertEquals(2, Utf8.getBytesLength("\0"));
    }

    @Test
    void ignoreCaseEdges() {
        assertTrue(IgnoreCase.isEqual('Ж', 'ж'));
        assertFalse(IgnoreCase.isEqual('a', 'b'));
        assertEquals(-1, IgnoreCase.indexOf("Hello", "LOX", 0));
        // The search starts at index 1, so the match at 0 is not found.
        assertEquals(-1, IgnoreCase.indexOf("Hello World", "hello", 1));
        // An empty needle with a start beyond the end returns the text length, 5.
        assertEquals(5, IgnoreCase.indexOf("Hello", "", 7));
        // In "abcAb", searching from index 2 finds the 'b' at 4, ignoring case.
        assertEquals(4, IgnoreCase.indexOf("abcAb", 'b', 2));
    }

    @Test
    void utf8Lengths() {
        assertEquals(3, Utf8.getBytesLength("abc"));
        assertEquals(3, Utf8.getBytesLength("€"));
        // A surrogate pair counts as two 3-byte units, 6 bytes, rather than one 4-byte sequence.
        assertEquals(6, Utf8.getBytesLength("\uD83D\uDE00"));
        byte[] bytes = "aé€".getBytes(StandardCharsets.UTF_8);
        assertEquals(3, Utf8.getTextLength(bytes, 0, bytes.length));
        // Offset 1 with length 2 covers exactly the two bytes of é, which is one character.
        assertEquals(1, Utf8.getTextLength(bytes, 1, 2));
    }
}
