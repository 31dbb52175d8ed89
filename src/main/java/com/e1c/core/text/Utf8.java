/*
 * Counts UTF-8 byte lengths of strings without encoding them, and counts the chars that a UTF-8
 * byte range decodes to.
 */
package com.e1c.core.text;

import java.nio.charset.StandardCharsets;

public class Utf8 {

    public static long getBytesLength(String s) {
        var len = s.length();
        long utflen = 0;
        for (int cpos = 0; cpos < len; ++cpos) {
            char c = s.charAt(cpos);
            // Char 0 falls to the two-byte branch, and each surrogate of a pair is counted as
            // three bytes, so a pair counts six.
            if (c >= 0x01 && c <= 0x7f) {
                ++utflen;
            } else if (c > 0x07ff) {
                utflen += 3;
            } else {
                utflen += 2;
            }
        }
        return utflen;
    }

    public static int getTextLength(byte[] bytes, int offset, int len) {
        // Malformed bytes are decoded as replacement chars and counted, not rejected.
        return new String(bytes, offset, len, StandardCharsets.UTF_8).length();
    }

}
