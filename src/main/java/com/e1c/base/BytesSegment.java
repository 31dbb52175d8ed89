package com.e1c.base;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * A range of a byte array; the array is shared, not copied.
 */
public class BytesSegment {
    /**
     * Shared by all callers; its zero-length array holds nothing to change.
     */
    public static final BytesSegment Empty = new BytesSegment(new byte[0], 0, 0);

    public final byte[] array;
    public final int offset;
    public final int length;

    /**
     * Stored as given; the caller keeps offset plus length within the array.
     */
    public BytesSegment(byte[] array, int offset, int length) {
        this.array = array;
        this.offset = offset;
        this.length = length;
    }

    /**
     * @return the remaining bytes of an array-backed buffer.
     */
    public static BytesSegment of(ByteBuffer buffer) {
        // The position counts from the buffer's start, so arrayOffset is added; array() throws for
        // a read-only buffer or one without an array.
        return new BytesSegment(buffer.array(), buffer.arrayOffset() + buffer.position(), buffer.remaining());
    }

    /**
     * @return a copy of exactly the bytes of the segment.
     */
    public byte[] getSegment() {
        return Arrays.copyOfRange(array, offset, offset + length);
    }
}
