package com.e1c.core.io;

import com.e1c.core.text.Str;

import java.io.IOException;
import java.io.InputStream;

/**
 * Декодирует строку, состоящую из кодов шестнадцатеричной системы счисления,
 * в двоичный код, прочитываемый со стандартного потока ввода-вывода.
 * <p>
 * Необязательные пробельные символы не влияют на кодировку,
 * но повышают читабельность кода.
 * Для сравнения:
 * вариант <pre>1F5A8EC2</pre>
 * менее читабелен чем вариант <pre>1F 5A 8E C2</pre>
 * <p>
 * @see InputStream
 */

public class HexToBytesInputStream extends InputStream {
    /**
     * Reads hex digit pairs from chars, advancing pos by one per consumed character.
     */
    protected CharSequence chars;
    protected int pos;
    protected boolean skipWhitespaces;
    protected boolean errorOnFirstInvalidChar;

    public HexToBytesInputStream(CharSequence chars) {
        this(chars, true, false);
    }
    public HexToBytesInputStream(
            CharSequence chars,
            boolean skipWhitespaces,
            boolean errorOnFirstInvalidChar
    ) {
        if (null == chars)
            throw new NullPointerException();
        this.skipWhitespaces = skipWhitespaces;
        this.errorOnFirstInvalidChar = errorOnFirstInvalidChar;
        this.chars = chars;
        this.pos = 0;
    }

    @Override
    public int read() throws IOException {
        // Two digits form one byte, high nibble first, so "1F" gives 31.
        int high = readHexChar();
        if (high == -1) return -1;
        int low = readHexChar();
        // With an odd number of digits, the last lone digit is returned as the byte value itself,
        // so "1F5" gives 31 and then 5.
        if (low == -1) return high;
        return (high << 4) | low;
    }

    protected int readHexChar() {
        while (pos < chars.length()) {
            char ch = chars.charAt(pos);
            // When whitespace is not skipped, it ends the stream and pos is left on it.
            if (Character.isWhitespace(ch)) {
                if (skipWhitespaces) {
                    pos++;
                    continue;
                }
                return -1;
            }
            int v = Str.hexToInt(ch);
            if (v == -1) {
                if (errorOnFirstInvalidChar)
                    throw new NumberFormatException("Invalid hexadecimal code '" + ch + "' in position " + pos);
                // the invalid character is left unread, so the stream ends here
                return v;
            }
            pos++;
            return v;
        }
        return -1;
    }
}
