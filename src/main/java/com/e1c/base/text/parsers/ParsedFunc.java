package com.e1c.base.text.parsers;

import com.e1c.base.text.TextRange;

/**
 * A function call parsed from text.
 */
public class ParsedFunc extends ParsedValue<FuncArgs> {

    public ParsedFunc(TextRange range, FuncArgs value) {
        // The parent takes value before range, the reverse of this constructor.
        super(value, range);
    }
}
