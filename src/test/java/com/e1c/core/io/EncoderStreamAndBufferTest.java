/*
 * Tests two stream helpers: OutputEncoderAsInputStream, which pushes an input through an
 * output-stream encoder such as a Base64 or Deflater wrapper and lets the encoded bytes be read as
 * an input stream, and ByteArrayOutputStreamEx, a growable byte buffer with seek, detach, random
 * access and copy-out. The encoder cases check that output held back by buffering encoders still
 * arrives at the end.
 */
package com.e1c.core.io;

import com.e1c.base.BytesSegment;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import static org.junit.jupiter.api.Assertions.*;

class EncoderStreamAndBufferTest {

    static InputStream in(String s) {
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void encoderStreamAdapterAndGrowableByteBuffer() throws IOException {
        InputStream encoded = new OutputEncoderAsInputStream(in("hello world"), os -> Base64.getMimeEncoder().wrap(os));
        // Eleven input bytes make four 3-byte groups, padded to 16 characters, well under the MIME
        // line length, so no line break appears.
        assertEquals("aGVsbG8gd29ybGQ=", new String(encoded.readAllBytes(), StandardCharsets.US_ASCII));
        ByteArrayOutputStreamEx buf = new ByteArrayOutputStreamEx();
        buf.write("abc".getBytes(StandardCharsets.US_ASCII));
        // Seeking to 1 cuts the size to 1, keeping only a.
        buf.seek(1);
        assertEquals(1, buf.size());
        // detach hands over the written bytes as a segment and leaves the buffer empty.
        BytesSegment detached = buf.detach();
        assertEquals(1, detached.length);
        assertEquals('a', detached.array[detached.offset]);
        assertEquals(0, buf.size());
    }

    @Test
    void bufferingEncodersGiveAllTheirOutput() throws IOException {
        // Returns at most one byte per read, so the encoder receives its input in the smallest
        // pieces.
        InputStream oneByteAtATime = new FilterInputStream(in("hi")) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 1));
            }
        };
        InputStream encoded = new OutputEncoderAsInputStream(oneByteAtATime, os -> Base64.getMimeEncoder().wrap(os));
        // The padding of a 2-byte input is written only when the encoder closes, so the full
        // output shows that the final bytes are passed on.
        assertEquals("aGk=", new String(encoded.readAllBytes(), StandardCharsets.US_ASCII));

        byte[] data = new byte[200_000];
        Arrays.fill(data, (byte) 'z');
        // Deflate output is buffered, so a large input checks that every compressed block reaches
        // the reader and inflates back to the original bytes.
        InputStream deflated = new OutputEncoderAsInputStream(new ByteArrayInputStream(data), DeflaterOutputStream::new);
        assertArrayEquals(data, new InflaterInputStream(deflated).readAllBytes());
    }

    @Test
    void growableBufferReadsAndRewrites() throws IOException {
        // An initial capacity of 2 forces the buffer to grow while five bytes are written.
        ByteArrayOutputStreamEx buf = new ByteArrayOutputStreamEx(2);
        // Writing from a stream returns the bytes actually read, 3, though up to 10 were allowed.
        assertEquals(3, buf.write(in("xyz"), 10));
        buf.write((java.io.DataInput) new DataInputStream(in("12")), 2);
        assertEquals("xyz12", new String(buf.newInputStream().readAllBytes(), StandardCharsets.US_ASCII));
        assertEquals((byte) 'y', buf.getByte(1));
        assertArrayEquals("xyz12".getBytes(StandardCharsets.US_ASCII), buf.getSegment().getSegment());
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        assertEquals(5, buf.rewriteTo(new DataOutputStream(copy)));
        assertEquals("xyz12", copy.toString(StandardCharsets.US_ASCII));
        // Seeking past the capacity extends the size with zero bytes, while a negative position
        // throws IllegalArgumentException.
        buf.seek(buf.capacity() + 2);
        assertEquals(0, buf.getByte(buf.size() - 1));
        assertThrows(IllegalArgumentException.class, () -> buf.seek(-1));
    }
}
