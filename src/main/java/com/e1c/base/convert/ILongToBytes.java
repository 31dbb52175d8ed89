package com.e1c.base.convert;

/**
 * Writes a long as bytes and reads it back.
 */
public interface ILongToBytes {
    byte[] toBytes(long value);

    /**
     * Reads back what toBytes wrote, so both must use the same byte order.
     */
    long fromBytes(byte[] bytes);

    long fromBytes(byte[] bytes, int offset, int count);
}
