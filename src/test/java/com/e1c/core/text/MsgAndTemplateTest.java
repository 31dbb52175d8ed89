/*
 * Tests Msg.make placeholders with index, width, padding character and radix. It also tests
 * TextRenderer, which fills ${...} templates from a variable map with nested maps, functions,
 * suppliers and nested templates, and counts the substitutions.
 */
package com.e1c.core.text;

import com.e1c.core.text.template.TextRenderer;
import com.e1c.core.text.template.Tpl;
import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import static org.junit.jupiter.api.Assertions.*;

class MsgAndTemplateTest {

    @Test
    void formatMessagesAndRenderTemplates() {
        // {0,5} right-aligns to width 5, {1:x} prints 255 in hex, and doubled braces give literal
        // ones.
        assertEquals("   ab|ff|{}", Msg.make("{0,5}|{1:x}|{{}}", "ab", 255));
        // A negative width left-aligns, and the character after the backquote is the padding.
        assertEquals("a***", Msg.make("{0,-4`*}", "a"));

        Map<String, Object> vars = new HashMap<>();
        vars.put("user", Map.of("name", "Ann"));
        vars.put("n", 5);
        vars.put("up", (Function<Object, Object>) s -> s.toString().toUpperCase());
        vars.put("sub", Tpl.of("[${n}]"));
        // The key a.b, dot included, resolves to this entry.
        vars.put("a.b", "dotted");
        StringBuilder out = new StringBuilder();
        int count = new TextRenderer().render(vars,
                Tpl.of("Hi ${user.name}! n=${n} ${up abc} ${sub} ${a.b} ${missing}."), out);
        assertEquals("Hi Ann! n=5 ABC [5] dotted .", out.toString());
        // The count is 6, one per substituted placeholder; ${missing} renders as nothing and is
        // not counted.
        assertEquals(6, count);
    }

    @Test
    void messageAndTemplateEdges() {
        assertEquals("1010|17|", Msg.make("{0:b}|{1:o}|{2}", 10, 15, null));
        // A non-numeric placeholder stays as written, and }} becomes }.
        assertEquals("{x} }", Msg.make("{x} }}", 1));
        assertEquals("007|  8", Msg.make("{0,3`0}|{1,3}", 7, 8));
        // Braces that do not form a valid placeholder are kept, so only {0} is replaced.
        assertEquals("map={k: 1}", Msg.make("map={k: {0}}", 1));
        // Empty and blank placeholders render as nothing.
        assertEquals("[] and ", new TextRenderer().render(Map.of(), Tpl.of("[${}] and ${  }")).toString());
        Map<String, Object> vars = new HashMap<>();
        // A Supplier value is called and its result is rendered.
        vars.put("lazy", (java.util.function.Supplier<Object>) () -> "L");
        assertEquals("L", new TextRenderer().render(vars, Tpl.of("${lazy}")).toString());
    }
}
