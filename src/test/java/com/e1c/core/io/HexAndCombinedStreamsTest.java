/*
 * Tests HexToBytesInputStream, which reads hex text as bytes, BytesToHexInputStream, which reads
 * bytes as upper-case hex text, and CombinedInputStream, which reads its inputs one after another.
 */
package com.e1c.core.io;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.*;

class HexAndCombinedStreamsTest {

    static InputStream in(String s) {
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
    }

    static String text(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    void hexAndConcatenatedInputStreams() throws IOException {
        InputStream hex = new HexToBytesInputStream("1F 5A");
        // The blank between pairs is skipped: 1F is 31 and 5A is 90.
        assertEquals(31, hex.read());
        assertEquals(90, hex.read());
        assertEquals(-1, hex.read());
        InputStream odd = new HexToBytesInputStream("1F5");
        assertEquals(31, odd.read());
        // A trailing single digit is read as one byte, so 5 yields 5.
        assertEquals(5, odd.read());
        assertEquals(-1, odd.read());
        assertEquals("3CAF", text(new BytesToHexInputStream(new ByteArrayInputStream(new byte[]{0x3C, (byte) 0xAF}))));
        // An empty input in the middle is passed over.
        assertEquals("abcd", text(new CombinedInputStream(in("ab"), in(""), in("cd"))));
    }

    @Test
    void invalidHexAndByteReads() throws IOException {
        InputStream stopped = new HexToBytesInputStream("1Fzz");
        assertEquals(31, stopped.read());
        // With the default settings invalid digits end the stream instead of throwing; with both
        // flags true they throw NumberFormatException.
        assertEquals(-1, stopped.read());
        assertThrows(NumberFormatException.class, () -> new HexToBytesInputStream("zz", true, true).read());
        // With both flags false, a leading blank ends the stream at once.
        assertEquals(-1, new HexToBytesInputStream(" 1F", false, false).read());
        InputStream combined = new CombinedInputStream(in("a"), in("b"));
        assertEquals('a', combined.read());
        assertEquals('b', combined.read());
        assertEquals(-1, combined.read());
        byte[] buf = new byte[4];
        // A bulk read returns only what the current input provides, 1 byte from x, without moving
        // on to the next input.
        assertEquals(1, new CombinedInputStream(in("x"), in("yz")).read(buf, 0, 4));
    }
}
