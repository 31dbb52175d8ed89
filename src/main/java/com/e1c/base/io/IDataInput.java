package com.e1c.base.io;

/**
 * Reads typed binary data; arrays and strings carry their length before them.
 */
public interface IDataInput {
    /**
     * Fills len bytes at off; unlike BaseReader.read, it returns no count.
     */
    void readFully(byte[] b, int off, int len);

    /**
     * Pairs with IDataOutput.writeBoolean; reads must follow the order of the writes.
     */
    boolean readBoolean();

    byte readByte();

    short readShort();

    char readChar();

    int readInt();

    long readLong();

    float readFloat();

    double readDouble();

    boolean[] readBooleanArray();

    byte[] readByteArray();

    char[] readCharArray();

    short[] readShortArray();

    int[] readIntArray();

    long[] readLongArray();

    float[] readFloatArray();

    double[] readDoubleArray();

    /**
     * Reads a string with a 16-bit byte length.
     */
    String readShortUtf();

    /**
     * Reads a string with a 32-bit byte length.
     */
    String readLongUtf();
}
