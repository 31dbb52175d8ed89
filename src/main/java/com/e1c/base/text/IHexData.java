package com.e1c.base.text;

import java.io.InputStream;

/**
 * Binary data with its hex text form; each call opens a new stream.
 */
public interface IHexData {
    /**
     * @return a stream of the bytes.
     */
    InputStream openDecodedStream();

    /**
     * @return a stream of the hex text.
     */
    InputStream openEncodedStream();
}
