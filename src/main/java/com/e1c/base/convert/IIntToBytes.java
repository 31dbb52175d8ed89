package com.e1c.base.convert;

/**
 * Writes an int as bytes and reads it back.
 */
public interface IIntToBytes {
    byte[] toBytes(int value);

    /**
     * Reads back what toBytes wrote, so both must use the same byte order.
     */
    int fromBytes(byte[] bytes);

    int fromBytes(byte[] bytes, int offset, int count);
}
