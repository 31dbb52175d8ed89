/*
 * Supplies the raw template text that gets scanned for ${...} placeholders.
 */
package com.e1c.core.text.template;

@FunctionalInterface
public interface ITpl {
    CharSequence getTpl();
}
