/*
 * Owns a temporary file: a buffered FileInputStream is opened on the path, and read, skip and
 * available are delegated to it. close() closes that stream and then deletes the file in a finally
 * block, so the file is removed even when closing throws. The path string is kept as given and
 * resolved with Path.of only at close.
 */
package com.e1c.core.io;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Reads a temporary file and deletes it when closed: the stream owns the file.
 */
public class TempFileInputStream extends InputStream {
    protected final String path;
    protected final InputStream in;

    public TempFileInputStream(String path) throws IOException {
        this(path, 8192);
    }

    public TempFileInputStream(String path, int bufferSize) throws IOException {
        this.path = path;
        // The file is opened here and fails at once if it cannot be read. Math.max keeps the
        // buffer size at least 1, since BufferedInputStream rejects sizes of 0 or below.
        this.in = new BufferedInputStream(new FileInputStream(path), Math.max(bufferSize, 1));
    }

    @Override
    public int read() throws IOException {
        return in.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }

    @Override
    public long skip(long n) throws IOException {
        return in.skip(n);
    }

    @Override
    public int available() throws IOException {
        return in.available();
    }

    @Override
    public void close() throws IOException {
        try {
            in.close();
        } finally {
            // deleteIfExists does not fail when the file is already gone, so a second close only
            // closes again.
            Files.deleteIfExists(Path.of(path));
        }
    }
}
