/*
 * Wraps binary data that can be read two ways: as raw bytes (the decoded side) or as hex text
 * bytes (the encoded side). Each side is a supplier called anew on every open, so the data can be
 * read more than once. Built from hex text, the encoded stream gives that text as UTF-8 bytes and
 * the decoded stream converts the hex on the fly. Built through toText from a byte source, the
 * encoded stream is made by converting the bytes to hex. getDecodedBytes drains the decoded side
 * into memory.
 */
package com.e1c.core.text;

import com.e1c.base.BytesSegment;
import com.e1c.base.exception.ErrorWrap;
import com.e1c.base.funcs.Supplier;
import com.e1c.base.text.IHexData;
import com.e1c.core.io.ByteArrayOutputStreamEx;
import com.e1c.core.io.BytesToHexInputStream;
import com.e1c.core.io.CharsInputStream;
import com.e1c.core.io.HexToBytesInputStream;
import com.e1c.core.io.Io;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

public class HexData implements IHexData {

    protected final Supplier<InputStream> openEncodedStream;
    protected final Supplier<InputStream> openDecodedStream;
    /**
     * Null when the object was built from two suppliers; only the CharSequence constructor sets
     * it.
     */
    protected final CharSequence originalHexText;

    public HexData(Supplier<InputStream> openEncodedStream, Supplier<InputStream> openDecodedStream) {
        this.originalHexText = null;
        this.openEncodedStream = Objects.requireNonNull(openEncodedStream);
        this.openDecodedStream = Objects.requireNonNull(openDecodedStream);
    }

    public HexData(CharSequence hexData) {
        this.originalHexText = Objects.requireNonNull(hexData);
        // Each call builds a new stream over the same text, so repeated opens start from the
        // beginning.
        this.openEncodedStream = () -> new CharsInputStream(hexData, StandardCharsets.UTF_8);
        this.openDecodedStream = () -> new HexToBytesInputStream(hexData);
    }

    public static HexData fromText(CharSequence encodedData) {
        return new HexData(encodedData);
    }

    public static HexData toText(Supplier<InputStream> openDecodedStream) {
        // Every encoded open calls openDecodedStream.get() again, so the byte source is opened
        // once per encoded stream as well as once per decoded open.
        return new HexData(() -> new BytesToHexInputStream(openDecodedStream.get()), openDecodedStream);
    }

    @Override
    public InputStream openDecodedStream() {
        try {
            // Any exception the supplier throws, checked ones included, leaves as a runtime
            // exception through ErrorWrap.
            return this.openDecodedStream.get();
        } catch (Exception ex) {
            throw ErrorWrap.toRuntimeException(ex);
        }
    }

    public CharSequence originalHexText() {
        return this.originalHexText;
    }

    @Override
    public InputStream openEncodedStream() {
        try {
            return this.openEncodedStream.get();
        } catch (Exception ex) {
            throw ErrorWrap.toRuntimeException(ex);
        }
    }

    public InputStream openBinaryData() {
        return openDecodedStream();
    }

    public BytesSegment getDecodedBytes() {
        var os = new ByteArrayOutputStreamEx();
        // try-with-resources closes the decoded stream even when the copy fails.
        try (InputStream is = openDecodedStream()) {
            Io.copyStream(is, os);
        } catch (Exception ex) {
            throw ErrorWrap.toRuntimeException(ex);
        }
        return os.detach();
    }
}
