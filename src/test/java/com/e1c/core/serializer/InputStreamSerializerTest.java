/*
 * Checks that InputStreamSerializer writes a stream's bytes in a fixed binary form and reads them
 * back as a new InputStream. It does this both directly and through the object writer and reader
 * of a SerializeSupport registry. The second test pushes a stream of about 1.2 MB through that
 * registry and reads it back inside try-with-resources. It also checks that a null stream is
 * written and read back as null.
 */
package com.e1c.core.serializer;

import com.e1c.core.io.StandardDataInput;
import com.e1c.core.io.StandardDataOutput;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

import static org.junit.jupiter.api.Assertions.*;

class InputStreamSerializerTest {

    @Test
    void serializeInputStreams() throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        new InputStreamSerializer().serialize(new StandardDataOutput(bo), new ByteArrayInputStream("abc".getBytes(StandardCharsets.US_ASCII)));
        // The expected hex pins the exact byte layout, so any change to the written format fails
        // here before the read-back check runs.
        assertEquals("5000000003520000000361626351", HexFormat.of().withUpperCase().formatHex(bo.toByteArray()));
        InputStream back = (InputStream) new InputStreamSerializer().deserialize(new StandardDataInput(new ByteArrayInputStream(bo.toByteArray())));
        assertEquals("abc", new String(back.readAllBytes(), StandardCharsets.US_ASCII));
    }

    @Test
    void largeStreamsGoThroughATempFile() throws IOException {
        byte[] big = new byte[1_200_000];
        // Setting only the last byte makes the array comparison fail if the tail of the stream is
        // lost or cut short.
        big[big.length - 1] = 7;
        SerializeSupport s = new SerializeSupport();
        // The standard serializers are registered first and InputStreamSerializer is added on top,
        // so the object writer has a serializer for the stream.
        SerializeSupport.addStandardSerializers(s.serializers);
        s.serializers.addSerializer(InputStreamSerializer.class);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        s.objWriter.writeObject(new StandardDataOutput(bo), new ByteArrayInputStream(big));
        // The stream returned by the reader is closed after reading by try-with-resources.
        try (InputStream back = (InputStream) s.objReader.readObject(new StandardDataInput(new ByteArrayInputStream(bo.toByteArray())))) {
            assertArrayEquals(big, back.readAllBytes());
        }
        ByteArrayOutputStream nul = new ByteArrayOutputStream();
        // Passing null instead of a stream must write something that deserializes back to null.
        new InputStreamSerializer().serialize(new StandardDataOutput(nul), null);
        assertNull(new InputStreamSerializer().deserialize(new StandardDataInput(new ByteArrayInputStream(nul.toByteArray()))));
    }
}
