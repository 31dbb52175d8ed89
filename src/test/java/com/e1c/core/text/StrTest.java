/*
 * Checks the Str helpers for joining, splitting, padding, trimming, quoting, escaping, replacing
 * and hex digits, plus BoundedText and TextIndent.
 */
package com.e1c.core.text;

import com.e1c.core.collection.LineList;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class StrTest {

    @Test
    void stringUtilities() {
        // Empty parts are skipped by join, so no double comma appears.
        assertEquals("a,b", Str.join(",", "a", "", "b").toString());
        // split drops empty parts, while lazySplit below keeps them.
        assertEquals(List.of("a", "b"), Str.split("a,,b,", ','));
        assertEquals(List.of("a", "", "b"), LineList.copy(Str.lazySplit("a,,b", ',')));
        assertEquals("007", Str.padLeft("7", '0', 3));
        // leftBound and rightBound are counts of spaces on each side, 2 and 1, not indexes.
        BoundedText bounds = Str.findSpaceBounds("  ab ");
        assertEquals(2, bounds.leftBound);
        assertEquals(1, bounds.rightBound);
        assertEquals("ab", bounds.fetchBody());
        assertEquals("<1><2>", Str.concat(new Integer[]{1, 2}, i -> "<" + i + ">"));
        // The indent unit is repeated by the level: two spaces times 2.
        assertEquals("    ", new TextIndent("  ", 2).toString());
    }

    @Test
    void quotingPaddingAndTrimming() {
        assertEquals("\"a\"", Str.quote("a"));
        assertEquals("a", Str.unquote("\"a\""));
        assertEquals("x", Str.unquote("x"));
        assertEquals("7..", Str.padRight("7", '.', 3));
        // A string already longer than the width is returned unchanged.
        assertEquals("long", Str.padLeft("long", '0', 2));
        assertEquals("ab", Str.trim("--ab--", '-'));
        assertEquals("ab", Str.trimLeft("  ab", Character::isWhitespace));
        assertEquals("file", Str.trimSuffix("file.txt", ".txt"));
        assertEquals(2, Str.countWhile("12ab", Character::isDigit));
        assertEquals("12", Str.takeWhile("12ab", Character::isDigit));
        assertEquals("ababab", Str.multiply("ab", 3));
        assertEquals(" ", Str.spaceBetween("a", "b"));
        // No space is added when the left text already ends with one or when the left side is
        // null.
        assertEquals("", Str.spaceBetween("a ", "b"));
        assertEquals("", Str.spaceBetween(null, "b"));
    }

    @Test
    void joiningSplittingAndConversions() {
        assertEquals("1-2", Str.join("-", List.of(1, 2)).toString());
        assertEquals("a1", Str.concat("a", 1));
        assertEquals(List.of("a", "b"), Str.split(" a  b ", Character::isWhitespace));
        // In the unescaped result a doubled backslash becomes one, and a backslash before a comma
        // leaves just the comma.
        assertEquals("a\\b,c", Str.unescape("a\\\\b\\,c"));
        assertEquals("x-y-z", Str.replaceAll("x.y.z", ".", "-"));
        // An empty search string leaves the text unchanged.
        assertEquals("xyz", Str.replaceAll("xyz", "", "-"));
        assertEquals(10, Str.hexToInt('a'));
        assertEquals('F', Str.intToHex(15));
        // Lines are joined with CRLF separators and no trailing separator.
        assertEquals("a\r\nb", Str.linesToBuilder(List.of("a", "b").iterator()).toString());
        // Indexes of each occurrence of 'a' in "xaxa".
        assertArrayEquals(new int[]{1, 3}, Str.findAllChars("xaxa", 'a').getCopy());
        // Returns the index of the first '<', after two leading spaces.
        assertEquals(2, Str.findFirstXmlTag("  <a/>"));
        assertTrue(Str.isAllDigit("123"));
        assertFalse(Str.isAllLowerCase("aB"));
        assertTrue(Str.isSpaces(" \t"));
    }
}
