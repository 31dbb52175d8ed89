/*
 * Tests whole-word search ignoring case and word boundary checks. It also tests the Regexes
 * helpers for replacing, collecting matches and caching compiled patterns.
 */
package com.e1c.core.text;

import com.e1c.base.text.TextSegment;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.*;

class SearchTextTest {

    @Test
    void searchWholeWordsAndRegexes() {
        // The "cat" inside "concat" is not a whole word, so the match is "Cat" at 7.
        assertEquals(7, Text.IgnoreCase.indexOfWord("cat", "concat Cat", 0));
        // findMatchingWord returns the whole word containing the fragment, here Hello from index 4
        // with length 5.
        TextSegment word = Text.IgnoreCase.findMatchingWord("ell", "say Hello!", 0);
        assertEquals(4, word.start);
        assertEquals(5, word.length);
        assertEquals("Hello", word.toString());
        assertEquals("a<1>b<22>", Regexes.replaceAll(Pattern.compile("\\d+"), "a1b22", s -> "<" + s + ">"));
        // Replacement text is inserted literally, so $ and backslash are not read as group
        // references or escapes.
        assertEquals("a$1\\b", Regexes.replaceAll(Pattern.compile("\\d"), "a1b", s -> "$" + s + "\\"));
        // getPattern caches compiled patterns, so the same string gives the same instance.
        assertSame(Regexes.getPattern("x"), Regexes.getPattern("x"));
        assertTrue(Regexes.getPattern(Regexes.regexCache, "x", Pattern.CASE_INSENSITIVE).matcher("X").matches());
    }

    @Test
    void wordBoundariesAndMatches() {
        assertTrue(Text.isWordStart("a b", 2));
        assertFalse(Text.isWordStart("ab", 1));
        assertTrue(Text.isWordEnd("ab c", 2));
        assertTrue(Text.isAllLetters("abc", 0));
        assertEquals(-1, Text.IgnoreCase.indexOfWord("cat", "concat", 0));
        assertNull(Text.IgnoreCase.findMatchingWord("zz", "abc", 0));
        assertEquals(List.of("1", "22"), Regexes.collectAllMatches("a1b22", Pattern.compile("\\d+")));
        StringBuffer out = new StringBuffer();
        // This overload returns the number of replacements, 2, and appends the result to the
        // buffer.
        assertEquals(2, Regexes.replaceAll(Pattern.compile("\\d"), "#", "a1b2", out));
        assertEquals("a#b#", out.toString());
        assertTrue(Regexes.isChar_w('_'));
        assertTrue(Regexes.isChar_pLu('Ж'));
    }
}
