/*
 * Round-trips typed values through StandardDataOutput and StandardDataInput, and reads bytes
 * written by java.io.DataOutputStream to pin down the framing. An array is an int element count
 * followed by its elements. A short string is a two-byte length followed by the encoded bytes.
 * Error cases show that truncated input, negative counts and invalid UTF-8 are rejected.
 */
package com.e1c.core.io;

import com.e1c.base.exception.EndOfFileException;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import static org.junit.jupiter.api.Assertions.*;

class TypedDataTest {

    /**
     * toByteArray takes a snapshot, so anything written to bo afterwards is not seen by this
     * reader.
     */
    static StandardDataInput input(ByteArrayOutputStream bo) {
        return new StandardDataInput(new ByteArrayInputStream(bo.toByteArray()));
    }

    @Test
    void readAndWriteTypedBinaryData() throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bo);
        // The leading 3 is the element count that readIntArray reads first, before the three
        // big-endian ints.
        d.writeInt(3);
        d.writeInt(1);
        d.writeInt(2);
        d.writeInt(3);
        // Length 5, then writeBytes puts the low byte of each char, which is exact for ASCII text
        // such as hello.
        d.writeShort(5);
        d.writeBytes("hello");
        StandardDataInput in = input(bo);
        assertArrayEquals(new int[]{1, 2, 3}, in.readIntArray());
        assertEquals("hello", in.readShortUtf());
        // Only two of the four bytes of an int are present, so readInt throws EndOfFileException.
        assertThrows(EndOfFileException.class, () -> new StandardDataInput(new ByteArrayInputStream(new byte[2])).readInt());

        ByteArrayOutputStream written = new ByteArrayOutputStream();
        StandardDataOutput out = new StandardDataOutput(written);
        out.writeBoolean(true);
        // Only the low byte 0xFF of 0x1FF is written, which readByte returns as the signed value
        // -1.
        out.writeByte(0x1FF);
        out.writeShort(-2);
        out.writeChar('Ж');
        out.writeInt(7);
        out.writeLong(-8L);
        out.writeFloat(1.5f);
        out.writeDouble(2.5);
        out.writeBooleanArray(new boolean[]{true, false});
        out.writeByteArray(new byte[]{9});
        out.writeCharArray(new char[]{'a'});
        out.writeShortArray(new short[]{3});
        out.writeLongArray(new long[]{4L});
        out.writeFloatArray(new float[]{5f});
        out.writeDoubleArray(new double[]{6.0});
        // Mixes Cyrillic, a NUL char and an emoji stored as a surrogate pair; all of them survive
        // the round trip.
        out.writeShortUtf("привет\0😀");
        out.writeLongUtf("long");
        out.flush();
        StandardDataInput back = input(written);
        assertTrue(back.readBoolean());
        assertEquals(-1, back.readByte());
        assertEquals(-2, back.readShort());
        assertEquals('Ж', back.readChar());
        assertEquals(7, back.readInt());
        assertEquals(-8L, back.readLong());
        assertEquals(1.5f, back.readFloat());
        assertEquals(2.5, back.readDouble());
        assertArrayEquals(new boolean[]{true, false}, back.readBooleanArray());
        assertArrayEquals(new byte[]{9}, back.readByteArray());
        assertArrayEquals(new char[]{'a'}, back.readCharArray());
        assertArrayEquals(new short[]{3}, back.readShortArray());
        assertArrayEquals(new long[]{4L}, back.readLongArray());
        assertArrayEquals(new float[]{5f}, back.readFloatArray());
        assertArrayEquals(new double[]{6.0}, back.readDoubleArray());
        assertEquals("привет\0😀", back.readShortUtf());
        assertEquals("long", back.readLongUtf());
    }

    @Test
    void longStringsAndBadLengths() {
        // 40000 one-byte chars plus 5000 two-byte é chars give 50000 UTF-8 bytes. That is above a
        // signed short's 32767, yet it still fits the short-length form. Doubled to 100000 bytes,
        // the string needs the long form.
        String big = "x".repeat(40000) + "é".repeat(5000);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        StandardDataOutput out = new StandardDataOutput(bo);
        out.writeShortUtf(big);
        out.writeLongUtf(big + big);
        StandardDataInput in = input(bo);
        assertEquals(big, in.readShortUtf());
        assertEquals(big + big, in.readLongUtf());
        ByteArrayOutputStream neg = new ByteArrayOutputStream();
        new StandardDataOutput(neg).writeInt(-1);
        // A negative element count is refused with a RuntimeException.
        assertThrows(RuntimeException.class, () -> input(neg).readIntArray());
        ByteArrayOutputStream bad = new ByteArrayOutputStream();
        StandardDataOutput b = new StandardDataOutput(bad);
        b.writeShort(2);
        // 0xFF can never appear in UTF-8, so decoding this two-byte string fails.
        b.writeByte(0xFF);
        b.writeByte(0x41);
        assertThrows(RuntimeException.class, () -> input(bad).readShortUtf());
    }
}
