package com.e1c.base.text;

/**
 * Marks a reader of text.
 */
public interface TextReader {
}
