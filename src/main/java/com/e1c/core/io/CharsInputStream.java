/*
 * Streams a char sequence as the bytes of a charset, encoding lazily into a 1024-byte buffer that
 * fill() refills only once it is drained. Both read methods call fill() first, so bytes come out
 * in order, and -1 is returned once every char is encoded and the encoder is flushed. Malformed or
 * unmappable chars become the charset's replacement bytes.
 */
package com.e1c.core.io;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

/**
 * Reads chars as bytes in a charset; the chars are encoded as they are read.
 */
public class CharsInputStream extends InputStream {
    private final CharBuffer chars;
    private final CharsetEncoder encoder;
    private final ByteBuffer bytes = ByteBuffer.allocate(1024);
    private boolean flushed = false;

    public CharsInputStream(CharSequence chars, Charset cs) {
        this.chars = CharBuffer.wrap(chars);
        this.encoder = cs.newEncoder()
                .onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE);
        // Flipping the new buffer sets its limit to 0, so it starts empty and the first fill()
        // encodes.
        this.bytes.flip();
    }

    /**
     * @return false when every char is encoded and read.
     */
    private boolean fill() {
        // This loops because a pass can yield no bytes, and a flush that overflows leaves flushed
        // false, so the next pass flushes again.
        while (!bytes.hasRemaining() && !flushed) {
            bytes.clear();
            encoder.encode(chars, bytes, true);
            if (!chars.hasRemaining()) {
                flushed = encoder.flush(bytes).isUnderflow();
            }
            bytes.flip();
        }
        return bytes.hasRemaining();
    }

    @Override
    public int read() {
        return fill() ? bytes.get() & 0xFF : -1;
    }

    @Override
    public int read(byte[] b, int off, int len) {
        if (len == 0) {
            return 0;
        }
        if (!fill()) {
            return -1;
        }
        // At most one buffer's worth is returned per call, which may be fewer than len, as
        // InputStream allows.
        int n = Math.min(len, bytes.remaining());
        bytes.get(b, off, n);
        return n;
    }
}
