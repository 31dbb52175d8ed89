/*
 * Exercises Io helpers for text files, byte and line enumerations, a seeded random stream and
 * bounded stream copying, plus EtalonFileNameEncoder, whose encoded names and paths must decode
 * back to the originals.
 */
package com.e1c.core.io;

import com.e1c.base.exception.EndOfFileException;
import com.e1c.core.collection.En;
import com.e1c.core.collection.LineList;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class IoTest {

    @Test
    void textFilesAndStreamHelpers(@TempDir Path dir) throws IOException {
        String p = dir.resolve("t.txt").toString();
        Io.writeAllText(p, "x\ny");
        Io.appendAllText(p, "\nz");
        // appendAllText adds to the end of the text written before it.
        assertEquals("x\ny\nz", Io.readAllText(p).toString());
        assertEquals(List.of("x", "y", "z"), Io.readAllLines(p, "UTF-8"));
        InputStream bytes = Io.wrapToInputStream(En.fromArray((byte) 1, (byte) -1));
        assertEquals(1, bytes.read());
        // Bytes come back as unsigned values, so -1 reads as 255.
        assertEquals(255, bytes.read());
        assertEquals(-1, bytes.read());
        InputStream random = Io.randomInputStream(7, 10);
        assertEquals(10, random.available());
        // available reports the full requested length up front, and the same seed gives the same
        // bytes.
        assertArrayEquals(random.readAllBytes(), Io.randomInputStream(7, 10).readAllBytes());
    }

    @Test
    void copiesEnumerationsAndEnds() throws Exception {
        byte[] zeros = Io.randomInputStream(0, 5).readAllBytes();
        // Seed 0 produces all zero bytes, while seeds 1 and 2 give different sequences.
        assertArrayEquals(new byte[5], zeros);
        assertFalse(java.util.Arrays.equals(Io.randomInputStream(1, 8).readAllBytes(), Io.randomInputStream(2, 8).readAllBytes()));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // copyStream copies exactly the 2 requested bytes of 3, even through a 1-byte buffer; if
        // the source ends before the count, EndOfFileException is thrown.
        Io.copyStream(new ByteArrayInputStream(new byte[]{1, 2, 3}), 2, out, new byte[1]);
        assertArrayEquals(new byte[]{1, 2}, out.toByteArray());
        assertThrows(EndOfFileException.class,
                () -> Io.copyStream(new ByteArrayInputStream(new byte[]{1}), 2, new ByteArrayOutputStream(), new byte[4]));
        assertEquals(List.of("a", "b"), LineList.copy(Io.wrapToLineEnumeration(
                new ByteArrayInputStream("a\nb".getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8)));
        assertEquals(List.of((byte) 7), LineList.copy(Io.wrapToByteEnumeration(new ByteArrayInputStream(new byte[]{7}))));
        assertEquals(-1, Io.emptyStream().read());
        // CRLF line endings split lines just as LF does.
        assertEquals(List.of("a", "b"), Io.readAllLines(new ByteArrayInputStream("a\r\nb".getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    void safeFileNameEncoding() {
        EtalonFileNameEncoder enc = new EtalonFileNameEncoder();
        // Characters that are not kept as is are replaced by bracketed codes; each sample must
        // decode back to itself.
        assertEquals("a[-w]b", enc.encodeName("a b"));
        assertEquals("[un].txt", enc.encodeName("я.txt"));
        assertEquals("x[17]y", enc.encodeName("x+y"));
        assertEquals("[q1+6gc]", enc.encodeName("Ω€"));
        for (String name : new String[]{"a b", "я.txt", "x+y", "Ω€", "plain"}) {
            assertEquals(name, enc.decodeName(enc.encodeName(name)));
        }
        // encodePath encodes each name on its own and keeps the drive colon and the slashes.
        assertEquals("C:/dir[-w]one/[un]", enc.encodePath("C:/dir one/я"));
        assertEquals("C:/dir one/я", enc.decodePath("C:/dir[-w]one/[un]"));
        // An unclosed bracket is rejected with IllegalFormatException.
        assertThrows(com.e1c.base.exception.IllegalFormatException.class, () -> enc.decodeName("a["));
    }
}
