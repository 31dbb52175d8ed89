/*
 * Implements IDataInput over an InputStream. Primitive reads go through a DataInputStream wrapping
 * the same stream, while raw byte reads and skips call the stream directly, and every IOException
 * is rethrown through ErrorTools.smartWrap. Arrays carry a non-negative int length prefix and are
 * allocated in chunks that grow as elements actually arrive, so a large prefix does not allocate
 * its full size before the data exists. Strings are modified UTF-8 with a short or int byte-length
 * prefix, decoded span by span through per-instance scratch buffers that every string read reuses.
 */
package com.e1c.core.io;

import com.e1c.base.exception.EndOfFileException;
import com.e1c.base.io.IDataInput;
import com.e1c.core.exception.ErrorTools;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;
import java.util.Arrays;

public class StandardDataInput implements IDataInput {

    /**
     * Initial array allocation and minimum growth step, and also the cap on the initial
     * StringBuilder capacity.
     */
    private static final int ARRAY_CHUNK = 8192;

    protected final InputStream baseStream;

    protected final DataInput in;

    protected byte[] buf = null;

    protected char[] cbuf = null;

    public StandardDataInput(InputStream is) {
        baseStream = is;
        in = new DataInputStream(is);
    }

    public InputStream getBaseStream() {
        return baseStream;
    }

    public void readFully(byte[] b) {
        try {
            if (b.length == 0) {
                return;
            }
            int total = 0;
            while (total < b.length) {
                // A read may return fewer bytes than asked, so the loop continues until the array
                // is full; an early end of stream throws EndOfFileException.
                int n = baseStream.read(b, total, b.length - total);
                if (n < 0) {
                    throw new EndOfFileException();
                }
                total += n;
            }
        } catch (IOException e) {
            throw ErrorTools.smartWrap(e);
        }
    }

    @Override
    public void readFully(byte[] b, int off, int len) {
        try {
            if (len == 0) {
                return;
            }
            int total = 0;
            while (total < len) {
                // Same as the whole-array form, but filling b from off for len bytes.
                int n = baseStream.read(b, off + total, len - total);
                if (n < 0) {
                    throw new EndOfFileException();
                }
                total += n;
            }
        } catch (IOException e) {
            throw ErrorTools.smartWrap(e);
        }
    }

    public long skipBytes(long n) {
        try {
            // Returns how many bytes the stream actually skipped, which can be fewer than n.
            return baseStream.skip(n);
        } catch (IOException e) {
            throw ErrorTools.smartWrap(e);
        }
    }

    @Override
    public boolean readBoolean() {
        try {
            return in.readBoolean();
        } catch (IOException e) {
            throw ErrorTools.smartWrap(e);
        }
    }

    @Override
    public byte readByte() {
        try {
            return in.readByte();
        } catch (IOException e) {
            throw ErrorTools.smartWrap(e);
        }
    }

    @Override
    public short readShort() {
        try {
            return in.readShort();
        } catch (IOException e) {
            throw ErrorTools.smartWrap(e);
        }
    }

    @Override
    public char readChar() {
        try {
            return in.readChar();
        } catch (IOException e) {
            throw ErrorTools.smartWrap(e);
        }
    }

    @Override
    public int readInt() {
        try {
            return in.readInt();
        } catch (IOException e) {
            throw ErrorTools.smartWrap(e);
        }
    }

    @Override
    public long readLong() {
        try {
            return in.readLong();
        } catch (IOException e) {
            throw ErrorTools.smartWrap(e);
        }
    }

    @Override
    public float readFloat() {
        try {
            return in.readFloat();
        } catch (IOException e) {
            throw ErrorTools.smartWrap(e);
        }
    }

    @Override
    public double readDouble() {
        try {
            return in.readDouble();
        } catch (IOException e) {
            throw ErrorTools.smartWrap(e);
        }
    }

    @Override
    public boolean[] readBooleanArray() {
        try {
            int len = readArrayLength();
            // Capacity starts at min(len, 8192) and grows on demand; for example, len 20000
            // allocates 8192, grows to 16384 at index 8192, then to 20000 at index 16384, so the
            // result always has exactly len elements.
            boolean[] ba = new boolean[initialCapacity(len)];
            for (int i = 0; i < len; i++) {
                if (i == ba.length) {
                    ba = Arrays.copyOf(ba, grownCapacity(ba.length, len));
                }
                ba[i] = in.readBoolean();
            }
            return ba;
        } catch (IOException e) {
            throw ErrorTools.smartWrap(e);
        }
    }

    @Override
    public byte[] readByteArray() {
        try {
            int len = readArrayLength();
            // Bytes are read a whole chunk at a time; after each readFully the array is full, so
            // total jumps to its length, and the loop ends when that length reaches len.
            byte[] ba = new byte[initialCapacity(len)];
            int total = 0;
            while (total < len) {
                if (total == ba.length) {
                    ba = Arrays.copyOf(ba, grownCapacity(ba.length, len));
                }
                in.readFully(ba, total, ba.length - total);
                total = ba.length;
            }
            return ba;
        } catch (IOException e) {
            throw ErrorTools.smartWrap(e);
        }
    }

    @Override
    public char[] readCharArray() {
        try {
            int len = readArrayLength();
            char[] ca = new char[initialCapacity(len)];
            for (int i = 0; i < len; i++) {
                if (i == ca.length) {
                    ca = Arrays.copyOf(ca, grownCapacity(ca.length, len));
                }
                ca[i] = in.readChar();
            }
            return ca;
        } catch (IOException e) {
            throw ErrorTools.smartWrap(e);
        }
    }

    @Override
    public short[] readShortArray() {
        try {
            int len = readArrayLength();
            short[] sa = new short[initialCapacity(len)];
            for (int i = 0; i < len; i++) {
                if (i == sa.length) {
                    sa = Arrays.copyOf(sa, grownCapacity(sa.length, len));
                }
                sa[i] = in.readShort();
            }
            return sa;
        } catch (IOException e) {
            throw ErrorTools.smartWrap(e);
        }
    }

    @Override
    public int[] readIntArray() {
        try {
            int len = readArrayLength();
            int[] ia = new int[initialCapacity(len)];
            for (int i = 0; i < len; i++) {
                if (i == ia.length) {
                    ia = Arrays.copyOf(ia, grownCapacity(ia.length, len));
                }
                ia[i] = in.readInt();
            }
            return ia;
        } catch (IOException e) {
            throw ErrorTools.smartWrap(e);
        }
    }

    @Override
    public long[] readLongArray() {
        try {
            int len = readArrayLength();
            long[] la = new long[initialCapacity(len)];
            for (int i = 0; i < len; i++) {
                if (i == la.length) {
                    la = Arrays.copyOf(la, grownCapacity(la.length, len));
                }
                la[i] = in.readLong();
            }
            return la;
        } catch (IOException e) {
            throw ErrorTools.smartWrap(e);
        }
    }

    @Override
    public float[] readFloatArray() {
        try {
            int len = readArrayLength();
            float[] fa = new float[initialCapacity(len)];
            for (int i = 0; i < len; i++) {
                if (i == fa.length) {
                    fa = Arrays.copyOf(fa, grownCapacity(fa.length, len));
                }
                fa[i] = in.readFloat();
            }
            return fa;
        } catch (IOException e) {
            throw ErrorTools.smartWrap(e);
        }
    }

    @Override
    public double[] readDoubleArray() {
        try {
            int len = readArrayLength();
            double[] da = new double[initialCapacity(len)];
            for (int i = 0; i < len; i++) {
                if (i == da.length) {
                    da = Arrays.copyOf(da, grownCapacity(da.length, len));
                }
                da[i] = in.readDouble();
            }
            return da;
        } catch (IOException e) {
            throw ErrorTools.smartWrap(e);
        }
    }

    private int readArrayLength() throws IOException {
        // The prefix is read as a signed big-endian int, and a negative value is rejected before
        // any allocation.
        int len = in.readInt();
        if (len < 0) {
            throw new IOException("Negative array length: " + len);
        }
        return len;
    }

    private static int initialCapacity(int len) {
        return Math.min(len, ARRAY_CHUNK);
    }

    private static int grownCapacity(int current, int len) {
        // Doubling is done in long so that a large capacity cannot overflow int, and the result
        // never exceeds len; for example, current 8192 with len 10000 gives 10000.
        return (int) Math.min(len, Math.max((long) current * 2, ARRAY_CHUNK));
    }

    // note: short and long version differ only in the type of the length prefix

    /**
     * Reads a string whose byte length is stored as a short.
     *
     * @return - string
     */
    @Override
    public String readShortUtf() {
        // The short prefix is an unsigned 16-bit count, so lengths up to 65535 read back.
        int len = readShort() & 0xFFFF;
        // A zero length yields an empty string, because the first fill reads nothing and the
        // decode loop never runs.
        return readUtfBody(len);
    }

    /**
     * Reads a string whose byte length is stored as an int.
     *
     * @return - string
     */
    @Override
    public String readLongUtf() {
        // The int prefix is signed, so a negative value reaches readUtfBody and is rejected there.
        int len = readInt();
        return readUtfBody(len);
    }

    /**
     * Reads exactly len bytes of modified UTF-8 from the stream in chunks through an internal buffer and decodes them.
     * EndOfFileException is thrown if the stream ends before len bytes were read.
     */
    public String readUtfBody(long len) {
        if (len < 0) {
            throw ErrorTools.smartWrap(new UTFDataFormatException("Negative string length: " + len));
        }
        byte[] tempBuf = getTempByteBuf();
        char[] tempCharBuf = getTempCharBuf();
        // The capacity is only a starting hint of len/3 capped at 8192; the builder grows as
        // needed.
        StringBuilder sbuf = new StringBuilder((int) Math.min(len / 3, ARRAY_CHUNK)); // UTF chars typically uses so much bytes, but some random symbols or small
                                                                 // strings may override this value
        int pos = 0;
        // The first fill reads min(1024, len) bytes, so the buffer never holds bytes past the end
        // of the string; for example, len 5000 gives end 1024.
        int end = (int) Math.min(tempBuf.length, len);
        readFully(tempBuf, 0, end);

        ReadUtfSpanResult res = new ReadUtfSpanResult();

        try {
            while (len > 0) {
                int avail = end - pos;
                // Fewer than 3 buffered bytes happens only when the whole remaining string is
                // already in the buffer, so it is decoded directly, and anything left undecoded
                // means the data is malformed.
                if (avail < 3) { // no full utf string can be placed into the rest bytes, if avail < 3
                                 // maybe, this is the last step? check this
                    readUtfSpan(res, tempCharBuf, tempBuf, pos, end, len);
                    sbuf.append(tempCharBuf, 0, res.writeChars);
                    len -= res.readBytes;
                    // if it was the end, len == 0, otherwise the data is malformed
                    if (len > 0) {
                        throw new UTFDataFormatException();
                    }
                    break;
                }
                // Each span stops two bytes short of the window whenever more string bytes follow,
                // so a multi-byte character that crosses the boundary is not split. At most 2
                // leftover bytes remain for the next fill.
                while (avail >= 3) {
                    readUtfSpan(res, tempCharBuf, tempBuf, pos, end, len);
                    len -= res.readBytes;
                    pos += res.readBytes;
                    sbuf.append(tempCharBuf, 0, res.writeChars);
                    avail = end - pos;
                }
                if (len == 0) {
                    break;
                }
                // try to fill next data
                if (avail == 0) {
                    pos = 0; // buffer is filled end to end - no copy needed
                } else {
                    // Leftover bytes of a partial character are moved to the front so that the
                    // next fill completes them.
                    System.arraycopy(tempBuf, pos, tempBuf, 0, avail);
                    pos = avail;
                }
                // len still counts the leftover bytes, so len - pos is exactly the number of
                // string bytes not yet read; the refill never reads past the string's end.
                avail = (int) Math.min(tempBuf.length - pos, len - pos);
                readFully(tempBuf, pos, avail);
                end = pos + avail;
                pos = 0;
            }
        } catch (UTFDataFormatException ex) {
            throw ErrorTools.smartWrap(ex);
        }
        return sbuf.toString();
    }

    /**
     * Decodes one span of modified UTF-8 from buf into cbuf and stores the byte and char counts in res.
     *
     */
    protected void readUtfSpan(ReadUtfSpanResult res, char[] cbuf, byte[] buf, int pos, int end, long utflen)
            throws UTFDataFormatException {

        int cpos = 0;
        int start = pos;
        // The window is limited to cbuf's 256 chars; each char needs at least one byte, so decoded
        // chars always fit into cbuf.
        int avail = Math.min(end - pos, cbuf.length);
        int stop = pos;
        // test this string is short enough to NOT get EOF.
        if (utflen > avail) { // not all our STRLEN chars cannot be placed in the buf
            // When more string bytes remain than fit in the window, decoding stops 2 bytes early.
            // A 3-byte character starting at the last allowed position then still reads inside the
            // window.
            stop += avail - 2;
        } else {
            stop += (int) utflen;
        }
        boolean outOfBounds = false;
        try {
            while (pos < stop) {
                int b1, b2, b3;
                b1 = buf[pos++] & 0xFF;
                // The high nibble selects the form: 0 to 7 is one byte, 12 and 13 start two bytes,
                // 14 starts three bytes, and 8 to 11 (continuation bytes) and 15 are rejected.
                switch (b1 >> 4) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        /* 0xxxxxxx */
                        cbuf[cpos++] = (char) b1;
                        break;

                    case 12:
                    case 13:
                        /* 110x xxxx 10xx xxxx */
                        b2 = buf[pos++];
                        // Masking works even though b2 is the sign-extended byte, since only bits
                        // 6 and 7 are compared.
                        if ((b2 & 0xC0) != 0x80) {
                            throw new UTFDataFormatException();
                        }
                        // For example, C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
                        cbuf[cpos++] = (char) (((b1 & 0x1F) << 6) | ((b2 & 0x3F) << 0));
                        break;

                    case 14:
                        /* 1110 xxxx 10xx xxxx 10xx xxxx */
                        b3 = buf[pos + 1];
                        b2 = buf[pos + 0];
                        pos += 2;
                        if ((b2 & 0xC0) != 0x80 || (b3 & 0xC0) != 0x80) {
                            throw new UTFDataFormatException();
                        }
                        // For example, E2 82 AC gives (0x2 << 12) | (0x02 << 6) | 0x2C = 0x20AC.
                        cbuf[cpos++] = (char) (((b1 & 0x0F) << 12) | ((b2 & 0x3F) << 6) | ((b3 & 0x3F) << 0));
                        break;
                    default:
                        /* 10xx xxxx, 1111 xxxx */
                        throw new UTFDataFormatException();
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // Reading a continuation byte past the array end is turned into a
            // UTFDataFormatException in the finally block below.
            outOfBounds = true;
        } finally {
            /*
             * Fix for 4450867: if a malformed utf char causes the conversion loop to scan past the expected end of the utf string, only
             * consume the expected number of utf bytes.
             */
            if (outOfBounds || (pos - start) > utflen) {
                // Also rejects a span whose last character ran past the remaining string length.
                throw new UTFDataFormatException("Fix for 4450867: if a malformed utf char causes "
                        + "the conversion loop to scan past the expected end of the utf string, "
                        + "only consume the expected number of utf bytes.");
            }
        }
        // The caller uses these counts to append chars and to advance its position and remaining
        // length.
        res.writeChars = cpos;
        res.readBytes = pos - start;
    }

    /**
     * Result of {@link #readUtfSpan}
     *
     */
    protected static class ReadUtfSpanResult {

        /** Number of bytes read */
        int readBytes;

        /** Number of characters written */
        int writeChars;
    }

    protected final char[] getTempCharBuf() {
        if (cbuf != null) {
            return cbuf;
        }
        // Allocated once per instance and reused by every string read; its 256-char length bounds
        // each decoded span.
        cbuf = new char[256];
        return cbuf;
    }

    protected final byte[] getTempByteBuf() {
        if (buf != null) {
            return buf;
        }
        // Allocated once per instance and reused by every string read; its 1024-byte length bounds
        // how many string bytes are read per fill.
        buf = new byte[1024];
        return buf;
    }

}
