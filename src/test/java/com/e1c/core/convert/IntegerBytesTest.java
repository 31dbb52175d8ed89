/*
 * Checks the int and long byte codecs of Base256 and Base128 in big-endian and little-endian
 * order: fixed byte layouts for known values, round trips of positive, negative and minimum values
 * through each of the four codecs, and decoding from an offset inside a larger array.
 */
package com.e1c.core.convert;

import org.junit.jupiter.api.Test;

import java.nio.BufferUnderflowException;

import static org.junit.jupiter.api.Assertions.*;

class IntegerBytesTest {

    @Test
    void integersToAndFromBytes() {
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Base256.BE.convertInt().toBytes(0x01020304));
        assertArrayEquals(new byte[]{4, 3, 2, 1}, Base256.LE.convertInt().toBytes(0x01020304));
        // Base128 holds seven bits per byte: 300 is 2*128+44, so big-endian order gives {2, 44}.
        assertArrayEquals(new byte[]{2, 44}, Base128.BE.convertInt().toBytes(300));
        assertArrayEquals(new byte[]{44, 2, 0}, Base128.LE.convertInt().toBytes(-300));
        // Three bytes are too few for a Base256 int, so decoding throws BufferUnderflowException.
        assertThrows(BufferUnderflowException.class, () -> Base256.BE.convertInt().fromBytes(new byte[3]));
    }

    @Test
    void roundTripsOfBothOrdersAndWidths() {
        int[] ints = {300, -300, Integer.MIN_VALUE};
        long[] longs = {1L << 40, -(1L << 50), Long.MIN_VALUE};
        for (var conv : new com.e1c.base.convert.IIntToBytes[]{Base256.BE.convertInt(), Base256.LE.convertInt(), Base128.BE.convertInt(), Base128.LE.convertInt()}) {
            for (int x : ints) {
                // The codec and value form the failure message, so a failing round trip names
                // which of the four codecs broke.
                assertEquals(x, conv.fromBytes(conv.toBytes(x)), conv + " " + x);
            }
        }
        for (var conv : new com.e1c.base.convert.ILongToBytes[]{Base256.BE.convertLong(), Base256.LE.convertLong(), Base128.BE.convertLong(), Base128.LE.convertLong()}) {
            for (long x : longs) {
                assertEquals(x, conv.fromBytes(conv.toBytes(x)), conv + " " + x);
            }
        }
        byte[] framed = {9, 1, 2, 3, 4, 9};
        // Decoding reads four bytes from offset 1, leaving the 9 markers on both sides out.
        assertEquals(0x01020304, Base256.BE.convertInt().fromBytes(framed, 1, 4));
    }
}
