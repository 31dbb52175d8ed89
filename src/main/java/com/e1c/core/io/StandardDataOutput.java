/*
 * Runs each typed write through io(), which calls the DataOutputStream and throws whatever
 * ErrorTools.smartWrap makes of an IOException. Strings are encoded by writeUtfBody in chunks. The
 * short and long forms first write the byte count from Utf8.getBytesLength, which must equal what
 * writeUtfBody emits, or a reader would misalign. Each array form writes an int length, then each
 * element with its own typed write.
 */
package com.e1c.core.io;

import com.e1c.base.io.IDataOutput;
import com.e1c.core.exception.ErrorTools;
import com.e1c.core.text.Utf8;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes typed binary data in the form that {@link StandardDataInput} reads: primitives
 * big-endian, arrays with an int length, strings in modified UTF-8 with a short or int byte length.
 * Every IOException is rethrown unchecked.
 */
public class StandardDataOutput implements IDataOutput {

    /**
     * DataOutputStream writes primitives big-endian; the field is protected, so subclasses write
     * to the same stream.
     */
    protected final DataOutputStream out;

    public StandardDataOutput(OutputStream os) {
        out = new DataOutputStream(os);
    }

    @FunctionalInterface
    private interface Write {
        void run() throws IOException;
    }

    /**
     * The Write interface exists because the DataOutputStream calls throw checked IOException,
     * which a Runnable could not.
     */
    private static void io(Write write) {
        try {
            write.run();
        } catch (IOException e) {
            throw ErrorTools.smartWrap(e);
        }
    }

    @Override
    public void writeByte(int v) {
        io(() -> out.writeByte(v));
    }

    @Override
    public void writeBoolean(boolean v) {
        io(() -> out.writeBoolean(v));
    }

    @Override
    public void writeShort(int v) {
        io(() -> out.writeShort(v));
    }

    @Override
    public void writeChar(int v) {
        io(() -> out.writeChar(v));
    }

    @Override
    public void writeInt(int v) {
        io(() -> out.writeInt(v));
    }

    @Override
    public void writeLong(long v) {
        io(() -> out.writeLong(v));
    }

    @Override
    public void writeFloat(float v) {
        io(() -> out.writeFloat(v));
    }

    @Override
    public void writeDouble(double v) {
        io(() -> out.writeDouble(v));
    }

    @Override
    public void write(byte[] b, int off, int len) {
        io(() -> out.write(b, off, len));
    }

    @Override
    public void writeBytes(String s) {
        // writeBytes keeps only the low byte of each char.
        io(() -> out.writeBytes(s));
    }

    /**
     * Chars 0x01-0x7F take one byte, '\0' and chars up to 0x7FF two, the rest (each surrogate on its
     * own) three, as {@link Utf8#getBytesLength} counts them.
     */
    @Override
    public void writeUtfBody(String s) {
        int len = s.length();
        // The buffer is sized for 3 bytes per char, capped at 1024 chars (3072 bytes). An empty
        // string gets a zero-length buffer and writes nothing.
        byte[] bytes = new byte[Math.min(len, 1024) * 3];
        int n = 0;
        for (int i = 0; i < len; i++) {
            // The chunk is written out while fewer than 3 free bytes remain, so the widest char
            // always fits; with 3072 bytes this happens once n exceeds 3069.
            if (n > bytes.length - 3) {
                write(bytes, 0, n);
                n = 0;
            }
            char c = s.charAt(i);
            // '\0' is kept out of this branch, so it takes the two-byte form C0 80 and no zero
            // byte appears in the output.
            if (c >= 0x01 && c <= 0x7F) {
                bytes[n++] = (byte) c;
            } else if (c > 0x7FF) {
                // For example, U+20AC gives E2 82 AC.
                bytes[n++] = (byte) (0xE0 | ((c >> 12) & 0x0F));
                bytes[n++] = (byte) (0x80 | ((c >> 6) & 0x3F));
                bytes[n++] = (byte) (0x80 | (c & 0x3F));
            } else {
                // For example, U+00E9 gives C3 A9, and '\0' gives C0 80.
                bytes[n++] = (byte) (0xC0 | ((c >> 6) & 0x1F));
                bytes[n++] = (byte) (0x80 | (c & 0x3F));
            }
        }
        write(bytes, 0, n);
    }

    /**
     * The byte length is written as an unsigned 16-bit count, so it must not exceed 65535.
     */
    @Override
    public void writeShortUtf(String s) {
        writeShort((int) Utf8.getBytesLength(s));
        writeUtfBody(s);
    }

    @Override
    public void writeLongUtf(String s) {
        // The int prefix lets strings longer than the short form's 65535 bytes through.
        writeInt((int) Utf8.getBytesLength(s));
        writeUtfBody(s);
    }

    @Override
    public void writeBooleanArray(boolean[] a) {
        writeInt(a.length);
        // Each boolean is one byte, so an array of n booleans takes 4 + n bytes.
        for (boolean v : a) writeBoolean(v);
    }

    @Override
    public void writeByteArray(byte[] a) {
        writeInt(a.length);
        // The bytes go in one bulk write rather than per element.
        write(a, 0, a.length);
    }

    @Override
    public void writeCharArray(char[] a) {
        writeInt(a.length);
        for (char v : a) writeChar(v);
    }

    @Override
    public void writeShortArray(short[] a) {
        writeInt(a.length);
        for (short v : a) writeShort(v);
    }

    @Override
    public void writeIntArray(int[] a) {
        writeInt(a.length);
        for (int v : a) writeInt(v);
    }

    @Override
    public void writeLongArray(long[] a) {
        writeInt(a.length);
        for (long v : a) writeLong(v);
    }

    @Override
    public void writeFloatArray(float[] a) {
        writeInt(a.length);
        for (float v : a) writeFloat(v);
    }

    @Override
    public void writeDoubleArray(double[] a) {
        writeInt(a.length);
        for (double v : a) writeDouble(v);
    }

    @Override
    public void flush() {
        io(out::flush);
    }
}
