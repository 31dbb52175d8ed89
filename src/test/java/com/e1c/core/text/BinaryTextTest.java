/*
 * Tests holders for base64 and hex text, the converters between bytes, byte segments, strings and
 * those holders, and DecodedText, which decodes bytes with a CharsetDecoder. Encoded forms are
 * read back through openEncodedStream or openDecodedStream, and the text helper turns such a
 * stream into a UTF-8 string. The second test checks that converters honour a segment's offset and
 * length. It also checks that readText skips and limits characters correctly even when the source
 * delivers only a few bytes per read.
 */
package com.e1c.core.text;

import com.e1c.base.BytesSegment;
import com.e1c.base.text.IBase64Data;
import com.e1c.base.text.IHexData;
import com.e1c.core.convert.ConvertBase64ToBytesSegment;
import com.e1c.core.convert.ConvertBase64ToString;
import com.e1c.core.convert.ConvertBytesSegmentToBase64;
import com.e1c.core.convert.ConvertBytesSegmentToHexData;
import com.e1c.core.convert.ConvertBytesToBase64;
import com.e1c.core.convert.ConvertBytesToHex;
import com.e1c.core.convert.ConvertHexToBytesSegment;
import com.e1c.core.convert.ConvertHexToString;
import com.e1c.core.convert.ConvertStringToBase64;
import com.e1c.core.convert.ConvertStringToHexData;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.*;

class BinaryTextTest {

    static String text(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    void binaryToBase64OrHexTextAndBytesToText() throws IOException {
        assertArrayEquals(new byte[]{1, 2, 3}, Base64Text.fromText("AQID").getDecodedBytes().getSegment());
        // Hex parsing accepts both lower and upper case digits, while formatting, as the next line
        // shows, gives upper case.
        assertArrayEquals(new byte[]{10, 27}, HexData.fromText("0a1B").getDecodedBytes().getSegment());
        assertEquals("0A1B", new ConvertHexToString().convert(new ConvertBytesToHex().convert(new byte[]{10, 27})));
        assertEquals("aGk=", text(Base64Text.toText("hi").openEncodedStream()));
        // The input is five bytes: a three-byte UTF-8 byte order mark followed by "hi".
        byte[] bom = "\uFEFFhi".getBytes(StandardCharsets.UTF_8);
        DecodedText decoded = DecodedText.tryDecode(StandardCharsets.UTF_8.newDecoder(), new BytesSegment(bom, 0, bom.length));
        // decodedLength is 3, matching the three decoded characters including the BOM, while
        // toString leaves the BOM out.
        assertEquals(3, decoded.decodedLength);
        assertEquals("hi", decoded.toString());
        assertTrue(DecodedText.isBom('\uFEFF'));
    }

    @Test
    void convertersKeepSegmentBounds() throws IOException {
        // The segment starts at offset 1 with length 2, so only bytes 1 and 2 are encoded and the
        // surrounding 9s must not appear.
        BytesSegment middle = new BytesSegment(new byte[]{9, 1, 2, 9}, 1, 2);
        assertEquals("AQI=", text(new ConvertBytesSegmentToBase64().convert(middle).openEncodedStream()));
        assertEquals("0102", text(new ConvertBytesSegmentToHexData().convert(middle).openEncodedStream()));
        IBase64Data b64 = new ConvertStringToBase64().convert("aGVsbG8gd29ybGQ=");
        assertEquals("hello world", text(b64.openDecodedStream()));
        // Converting base64 data back to a string gives the encoded text, not the decoded one.
        assertEquals("aGVsbG8gd29ybGQ=", new ConvertBase64ToString().convert(b64));
        assertArrayEquals("hi".getBytes(StandardCharsets.UTF_8), new ConvertBase64ToBytesSegment().convert(new ConvertBytesToBase64().convert("hi".getBytes(StandardCharsets.UTF_8))).getSegment());
        IHexData hex = new ConvertStringToHexData().convert("ff00");
        assertArrayEquals(new byte[]{-1, 0}, new ConvertHexToBytesSegment().convert(hex).getSegment());
        // encode wraps a stream and decode reverses it, so chaining them returns the original
        // bytes.
        assertEquals("hi", text(Base64Text.decode(Base64Text.encode(new java.io.ByteArrayInputStream("hi".getBytes(StandardCharsets.UTF_8))))));
        StringBuilder out = new StringBuilder();
        byte[] text = "abcdé".getBytes(StandardCharsets.UTF_8);
        // Skips 1 character and reads 3, so from "abcdé" only "bcd" is appended.
        DecodedText.readText(new java.io.ByteArrayInputStream(text), out, 1, 3, StandardCharsets.UTF_8.newDecoder());
        assertEquals("bcd", out.toString());
        // A stray leading byte is skipped once, and the bytes decoded after it are not decoded again.
        byte[] stray = {(byte) 0xBF, 'h', 'i', '!', '?'};
        // With skip 0 the whole text comes back; with skip 1 the first decoded character is also
        // dropped.
        assertEquals("hi!?", DecodedText.readText(threeAtATime(stray), new StringBuilder(), 0, 10, StandardCharsets.UTF_8.newDecoder()).toString());
        assertEquals("i!?", DecodedText.readText(threeAtATime(stray), new StringBuilder(), 1, 10, StandardCharsets.UTF_8.newDecoder()).toString());
    }

    /**
     * Wraps the bytes in a stream that returns at most 3 bytes per read call, so readText has to
     * carry decoding across several reads.
     */
    static InputStream threeAtATime(byte[] bytes) {
        return new java.io.ByteArrayInputStream(bytes) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 3));
            }
        };
    }
}
