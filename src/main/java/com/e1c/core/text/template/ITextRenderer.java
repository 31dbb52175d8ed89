package com.e1c.core.text.template;

import java.util.Map;

/**
 * Renderer must not save any kind of state
 * Renderer can be reused
 */
@FunctionalInterface
public interface ITextRenderer {

    /**
     * @return - count of expressions in template
     */
    int render(Map<String, Object> variables, ITpl template, Appendable writer);

}
