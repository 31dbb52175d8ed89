/*
 * Reads the chars of a window [start, end) of a String with a cursor pos, and also exposes that
 * window as a CharSequence and an integer range. The read and skip methods move pos and never go
 * past end. The CharSequence methods index relative to start and ignore pos. close only rewinds
 * pos to start, so the same reader can be read again after closing.
 */
package com.e1c.core.text;

import com.e1c.base.IIntRange;
import com.e1c.base.RangeType;
import com.e1c.base.text.TextReader;

import java.io.Reader;

public class StrReader extends Reader implements TextReader, CharSequence, IIntRange {

    protected final String str;
    protected final int start;
    protected final int end;
    protected int pos;

    public StrReader(String str, int start, int length) {
        if (str == null) {
            throw new NullPointerException();
        } else if ((start < 0) || (start > str.length())) {
            throw new StringIndexOutOfBoundsException(start);
        } else if (length < 0) {
            throw new IllegalArgumentException("Length is negative: " + length);
        }
        this.str = str;
        this.start = start;
        // A length past the string end is clamped; for example, a string of length 5 with start 3
        // and length 10 gives end 5 and length() 2.
        this.end = Math.min(start + length, str.length());
        this.pos = start;
    }

    public StrReader(String str) {
        this(str, 0, str.length());
    }

    public final String getSource() {
        return this.str;
    }

    @Override
    public int read() {
        if (this.pos < this.end) {
            return this.str.charAt(this.pos++);
        } else {
            return -1;
        }
    }

    @Override
    public int read(char[] buff, int offset, int count) {
        if (this.pos < this.end) {
            // The copy is limited to the chars left; a count of 0 returns 0 while chars remain,
            // and -1 only comes once pos reaches end.
            count = Math.min(count, this.end - this.pos);
            this.str.getChars(this.pos, this.pos + count, buff, offset);
            this.pos += count;
            return count;
        } else {
            return -1;
        }
    }

    @Override
    public long skip(long ns) {
        if (this.pos >= this.end) {
            return 0;
        }
        // A negative ns moves back but never before start; for example, pos = start + 4 and ns =
        // -10 give n = max(-4, -10) = -4. At or past end, 0 is returned without moving, even for a
        // negative count.
        long n = Math.min(this.end - this.pos, ns);
        n = Math.max(this.start - this.pos, n);
        this.pos += n;
        return n;
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public void mark(int readAheadLimit) {
        throw new UnsupportedOperationException("mark() not supported");
    }

    @Override
    public void close() {
        // Nothing is released; the reader is only rewound.
        pos = start;
    }

    @Override
    public int length() {
        return end - start;
    }

    @Override
    public char charAt(int index) {
        // The index is relative to the window start, not to the whole string.
        return str.charAt(start + index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return str.subSequence(this.start + start, this.start + end);
    }

    @Override
    public String toString() {
        return str.substring(start, end);
    }

    public int intStart() {
        return start;
    }

    public int intEnd() {
        return end;
    }

    public RangeType type() {
        // start is included and end is excluded, matching intStart and intEnd.
        return RangeType.InclusiveExclusive;
    }

    @Override
    public Integer start() {
        return start;
    }

    @Override
    public Integer end() {
        return end;
    }

}
