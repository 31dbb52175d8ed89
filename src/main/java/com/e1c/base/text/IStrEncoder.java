package com.e1c.base.text;

import com.e1c.base.BytesSegment;

/**
 * Encodes strings as bytes and decodes them back.
 */
public interface IStrEncoder {
    /**
     * The name of the charset that strEncode and strDecode use.
     */
    String charset();

    BytesSegment strEncode(String str);

    String strDecode(BytesSegment bytes);
}
