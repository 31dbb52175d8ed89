/*
 * Single-method parser contract: it reads text from pos within len, returns an int, and may throw.
 */
package com.e1c.core.text.parsers;

@FunctionalInterface
public interface ISimpleParser {
    int parse(CharSequence text, int pos, int len) throws Exception;
}
