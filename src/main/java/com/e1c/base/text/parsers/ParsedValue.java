package com.e1c.base.text.parsers;

import com.e1c.base.text.TextRange;

/**
 * A value parsed from text, with the range of text it was parsed from; an empty range means
 * nothing was parsed.
 */
public class ParsedValue<T> {
    public final T value;
    public final TextRange range;

    public ParsedValue(T value, TextRange range) {
        this.value = value;
        this.range = range;
    }

    public static <T> ParsedValue<T> of(T value, TextRange range) {
        return new ParsedValue<>(value, range);
    }

    public boolean isEmpty() {
        // Only the length counts; a null range makes this throw.
        return range.length == 0;
    }
}
