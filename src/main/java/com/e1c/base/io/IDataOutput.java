package com.e1c.base.io;

/**
 * Writes typed binary data in the form that {@link IDataInput} reads.
 */
public interface IDataOutput {
    /**
     * Writes the low 8 bits.
     */
    void writeByte(int v);

    /**
     * Each write here must be matched, in the same order, by the same kind of read on IDataInput.
     */
    void writeBoolean(boolean v);

    void writeShort(int v);

    void writeChar(int v);

    void writeInt(int v);

    void writeLong(long v);

    void writeFloat(float v);

    void writeDouble(double v);

    void write(byte[] b, int off, int len);

    /**
     * Writes the low byte of each char.
     */
    void writeBytes(String s);

    /**
     * Writes the modified UTF-8 bytes of the string, with no length.
     */
    void writeUtfBody(String s);

    /**
     * Writes a string with a 16-bit byte length.
     */
    void writeShortUtf(String s);

    /**
     * Writes a string with a 32-bit byte length.
     */
    void writeLongUtf(String s);

    void writeBooleanArray(boolean[] a);

    /**
     * The length goes first, so readByteArray can size the array it returns.
     */
    void writeByteArray(byte[] a);

    void writeCharArray(char[] a);

    void writeShortArray(short[] a);

    void writeIntArray(int[] a);

    void writeLongArray(long[] a);

    void writeFloatArray(float[] a);

    void writeDoubleArray(double[] a);

    void flush();
}
