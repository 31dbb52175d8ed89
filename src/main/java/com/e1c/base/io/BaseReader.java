package com.e1c.base.io;

import java.io.IOException;

/**
 * Reads bytes into a buffer, as {@link java.io.InputStream#read(byte[], int, int)} does.
 */
@FunctionalInterface
public interface BaseReader {
    /**
     * @return the number of bytes read, -1 at the end of the data.
     */
    int read(byte[] buffer, int offset, int length) throws IOException;
}
