/*
 * Encodes strings to UTF-8 bytes and decodes them back through the JDK charset.
 */
package com.e1c.core.text;

import com.e1c.base.BytesSegment;
import com.e1c.base.text.IStrEncoder;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class StrEncoderUtf8 implements IStrEncoder {

    public String charset() {
        return StandardCharsets.UTF_8.name();
    }

    @Override
    public BytesSegment strEncode(String str) {
        // Charset.encode replaces unmappable input such as a lone surrogate instead of throwing.
        return BytesSegment.of(StandardCharsets.UTF_8.encode(str));
    }

    @Override
    public String strDecode(BytesSegment bytes) {
        // Only bytes.length bytes from bytes.offset are decoded; malformed sequences become
        // U+FFFD.
        return StandardCharsets.UTF_8
                .decode(ByteBuffer.wrap(bytes.array, bytes.offset, bytes.length)).toString();
    }

}
