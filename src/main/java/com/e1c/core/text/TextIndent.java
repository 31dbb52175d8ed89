/*
 * Builds an indentation string by appending or removing one fixed indent unit. The string is kept
 * in a StringBuilder that get hands out directly.
 */
package com.e1c.core.text;

import java.util.function.Supplier;

public class TextIndent implements Supplier<CharSequence> {

    protected String oneIndent = "  ";
    protected StringBuilder indent = new StringBuilder();

    public TextIndent(String oneIndent) {
        this(oneIndent, 0);
    }

    public TextIndent(String oneIndent, int startCount) {
        // An empty unit is rejected, so every increment lengthens the indentation.
        if (Str.isEmpty(oneIndent)) {
            throw new IllegalArgumentException("The parameter 'oneIndent' can not be empty.");
        }
        this.oneIndent = oneIndent;
        while (startCount-- > 0) {
            increment();
        }
    }

    public String oneIndent() {
        return this.oneIndent;
    }

    public TextIndent increment() {
        indent.append(oneIndent);
        return this;
    }

    public TextIndent decrement() {
        // More decrements than increments make the length negative, and StringBuilder.setLength
        // throws.
        indent.setLength(indent.length() - oneIndent.length());
        return this;
    }

    @Override
    public CharSequence get() {
        // Returns the live builder, so later increments and decrements show through it; toString
        // takes a snapshot.
        return indent;
    }

    @Override
    public String toString() {
        return indent.toString();
    }
}
