/*
 * Checks a stream wrapper that lets a caller read ahead and then get a stream replaying everything
 * from the first byte. Reading far enough ahead creates a file in the folder passed to the
 * constructor. The file is counted before and after closing, and a folder that does not exist is
 * rejected when the wrapper is built.
 */
package com.e1c.core.io;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.*;

class PeepedInputStreamTest {

    /**
     * Each byte holds its own index cast to byte, so the expected content at any offset is
     * obvious; values wrap after 256.
     */
    static byte[] bytes(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) i;
        return b;
    }

    /**
     * Files.list keeps a directory handle open, so the stream is closed by try-with-resources
     * before the count is returned.
     */
    static long files(Path dir) throws IOException {
        try (Stream<Path> s = Files.list(dir)) {
            return s.count();
        }
    }

    @Test
    void peekAtAStreamThenRestoreIt(@TempDir Path tmp) throws IOException {
        PeepedInputStream peeped = new PeepedInputStream(new ByteArrayInputStream(bytes(100)), 4, 16, tmp.toString());
        assertArrayEquals(java.util.Arrays.copyOf(bytes(100), 40), peeped.readNBytes(40));
        // After 40 bytes have been read ahead, exactly one file exists in the folder.
        assertEquals(1, files(tmp));
        InputStream restored = peeped.restore();
        // The restored stream replays all 100 bytes, including the 40 already read through the
        // wrapper.
        assertArrayEquals(bytes(100), restored.readAllBytes());
        assertEquals(-1, peeped.read());
        restored.close();
        // Closing the restored stream is what removes the file.
        assertEquals(0, files(tmp));
    }

    @Test
    void markResetAndClose(@TempDir Path tmp) throws IOException {
        PeepedInputStream peeped = new PeepedInputStream(new ByteArrayInputStream(bytes(100)), 4, 16, tmp.toString());
        assertTrue(peeped.markSupported());
        peeped.mark(10);
        assertEquals(0, peeped.read());
        assertEquals(1, peeped.read());
        peeped.reset();
        assertEquals(0, peeped.read());
        // With these constructor values a read limit of 100 is refused outright.
        assertThrows(IllegalArgumentException.class, () -> peeped.mark(100));
        peeped.readNBytes(60);
        // Sixty bytes were read past a mark whose limit was 10, so reset fails.
        assertThrows(IOException.class, peeped::reset);
        peeped.close();
        assertEquals(0, files(tmp));
        PeepedInputStream small = new PeepedInputStream(new ByteArrayInputStream(bytes(10)), 4, 16, tmp.toString());
        small.readNBytes(3);
        // A stream of only 10 bytes still restores fully after 3 of them have been read.
        assertArrayEquals(bytes(10), small.restore().readAllBytes());
        assertThrows(com.e1c.base.exception.FolderNotFoundException.class,
                () -> new PeepedInputStream(InputStream.nullInputStream(), 4, 16, tmp.resolve("none").toString()));
    }
}
