package com.e1c.base.text;

import java.io.InputStream;

/**
 * Binary data with its Base64 text form; each call opens a new stream.
 */
public interface IBase64Data {
    /**
     * @return a stream of the bytes.
     */
    InputStream openDecodedStream();

    /**
     * @return a stream of the Base64 text.
     */
    InputStream openEncodedStream();
}
