/*
 * Tests StrEncoderUtf8 round trips, StrReader as a Reader over a range of a string, and TypedText,
 * a text segment with an extra leading value. That leading value takes part in equality.
 */
package com.e1c.core.text;

import com.e1c.base.BytesSegment;
import com.e1c.base.text.TextSegment;
import org.junit.jupiter.api.Test;

import java.io.IOException;

import static org.junit.jupiter.api.Assertions.*;

class EncoderReaderTest {

    @Test
    void utf8EncoderStringReaderAndTypedText() throws IOException {
        StrEncoderUtf8 utf8 = new StrEncoderUtf8();
        BytesSegment bytes = utf8.strEncode("é");
        assertEquals(2, bytes.length);
        assertEquals("é", utf8.strDecode(bytes));
        // Start 1 with length 3 selects "ell"; start and end then report 1 and 4.
        StrReader reader = new StrReader("hello", 1, 3);
        char[] buf = new char[10];
        assertEquals(3, reader.read(buf, 0, 10));
        assertEquals("ell", new String(buf, 0, 3));
        assertEquals(-1, reader.read());
        assertEquals(1, reader.start());
        assertEquals(4, reader.end());
        TypedText<String> typed = new TypedText<>("k", 1, 2, "abcd");
        assertEquals("bc", typed.toString());
        assertEquals(typed, typed.clone());
        // A TypedText is not equal to a plain TextSegment over the same range and text.
        assertNotEquals(typed, new TextSegment(1, 2, "abcd"));
    }

    @Test
    void readerAndSegmentRules() throws IOException {
        StrReader empty = new StrReader("");
        assertEquals(-1, empty.read());
        // A start past the string's end is rejected with StringIndexOutOfBoundsException.
        assertThrows(StringIndexOutOfBoundsException.class, () -> new StrReader("ab", 3, 1));
        // A length that runs past the end is cut at the string's end, leaving 5 characters from
        // index 1.
        StrReader reader = new StrReader("abcdef", 1, 10);
        assertEquals(5, reader.length());
        // charAt counts from the reader's start, so index 1 is 'c'.
        assertEquals('c', reader.charAt(1));
        assertEquals("bcdef", reader.toString());
        assertEquals(2, reader.skip(2));
        assertEquals('d', reader.read());
        // After close, reading starts again from the range start, so the next character is 'b'.
        reader.close();
        assertEquals('b', reader.read());
        assertNotEquals(new TypedText<>("k", 1, 2, "abcd"), new TypedText<>("j", 1, 2, "abcd"));
    }
}
