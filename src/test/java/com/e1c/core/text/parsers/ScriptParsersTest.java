/*
 * Tests ScriptParsers for argument lists in brackets, named function calls, and bracket and
 * identifier scanning. Parse results are ParsedValue objects that carry a value and the matched
 * range. Failures give empty results or 0 instead of exceptions.
 */
package com.e1c.core.text.parsers;

import com.e1c.base.collection.ILineList;
import com.e1c.base.text.parsers.FuncArgs;
import com.e1c.base.text.parsers.ParsedFunc;
import com.e1c.base.text.parsers.ParsedValue;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ScriptParsersTest {

    @Test
    void parseCallSyntax() {
        // Commas inside nested brackets do not split, so the second argument is "(b,c)", and the
        // range covers all 9 characters.
        ParsedValue<ILineList<String>> args = ScriptParsers.parseArgs("(a,(b,c))");
        assertEquals(List.of("a", "(b,c)"), args.value);
        assertEquals(9, args.range.length);
        // A missing closing bracket gives an empty result.
        assertTrue(ScriptParsers.parseArgs("(a,b").isEmpty());
        // Parsing from index 2 skips "x="; the range starts at the name and spans 9 characters to
        // the closing bracket, counting the space before the bracket.
        ParsedFunc call = ScriptParsers.parseFuncCall("x=sum (1,2)", 2);
        FuncArgs func = call.value;
        assertEquals("sum", func.funcName);
        assertEquals(List.of("1", "2"), func.funcArgs);
        assertEquals(2, call.range.start);
        assertEquals(9, call.range.length);
        // Returns the position just after the matching closing bracket, 6 for the outer pair.
        assertEquals(6, ScriptParsers.pairedBrackets("(a(b))", 0, '(', ')'));
        // An identifier may start with an underscore and contain digits, and it stops at '+'.
        assertEquals(3, ScriptParsers.idLength("_x1+", 0));
    }

    @Test
    void failuresGiveEmptyResults() {
        // Empty brackets are a successful parse with an empty list.
        assertFalse(ScriptParsers.parseArgs("()").isEmpty());
        assertEquals(List.of(), ScriptParsers.parseArgs("()").value);
        // The text must start with the opening bracket.
        assertTrue(ScriptParsers.parseArgs("x(a)").isEmpty());
        assertTrue(ScriptParsers.parseFuncCall("1(a)", 0).isEmpty());
        assertTrue(ScriptParsers.parseFuncCall("f x", 0).isEmpty());
        // Unbalanced brackets give 0, the same value as a failed identifier scan.
        assertEquals(0, ScriptParsers.pairedBrackets("(a(b)", 0, '(', ')'));
        assertEquals(0, ScriptParsers.idLength("1a", 0));
    }
}
