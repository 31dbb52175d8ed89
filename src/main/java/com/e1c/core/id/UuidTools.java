package com.e1c.core.id;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * UUIDs to and from bytes and text.
 */
public final class UuidTools {

    private UuidTools() {
    }

    /**
     * @param bytes 16 bytes, the most significant half first.
     */
    public static UUID fromBytes(byte[] bytes) {
        // Checked first, since ByteBuffer would fail on a short array and ignore extra bytes.
        if (bytes.length != 16) {
            throw new IllegalArgumentException("A UUID takes 16 bytes, not " + bytes.length + ".");
        }
        ByteBuffer b = ByteBuffer.wrap(bytes);
        // Argument order matters: the first getLong is the high half.
        return new UUID(b.getLong(), b.getLong());
    }

    /**
     * @return 16 bytes, the most significant half first.
     */
    public static byte[] toBytes(UUID uuid) {
        return ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array();
    }

    /**
     * @throws IllegalArgumentException for text that is not a UUID.
     */
    public static UUID fromString(String text) {
        return UUID.fromString(text);
    }
}
