/*
 * Callback that writes its own output when a template variable holds it.
 */
package com.e1c.core.text.template;

import java.util.Map;

@FunctionalInterface
public interface ISubRenderer {
    void render(ITextRenderer rendere, Map<String, Object> variables, Appendable writer) throws Exception;
}
