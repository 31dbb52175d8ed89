/*
 * Scans call-like syntax: an identifier, optional spaces, then a bracketed argument list.
 * parseFuncCall gets the name length from idLength and hands the list to parseArgs. parseArgs
 * splits the list at top-level delimiters and uses pairedBrackets to skip nested groups whole.
 * When a step fails, the result is an empty value with a zero-length range at start.
 */
package com.e1c.core.text.parsers;

import com.e1c.base.collection.ILineList;
import com.e1c.base.text.TextRange;
import com.e1c.base.text.parsers.FuncArgs;
import com.e1c.base.text.parsers.ParsedFunc;
import com.e1c.base.text.parsers.ParsedValue;
import com.e1c.core.collection.LineList;
import com.e1c.core.text.Str;

public class ScriptParsers {

    public static ParsedValue<ILineList<String>> parseArgs(final CharSequence text, final int start) {
        return parseArgs(text, start, '(', ')', ',');
    }

    public static ParsedValue<ILineList<String>> parseArgs(final CharSequence text) {
        return parseArgs(text, 0, '(', ')', ',');
    }

    /**
     * Arguments are raw substrings and are not trimmed. The range runs from start through the
     * closing bracket. For example, "(a,(b,c))" at 0 gives ["a", "(b,c)"] with range length 9,
     * because the closing bracket sits at index 8 and 8+1-0 = 9.
     */
    public static ParsedValue<ILineList<String>> parseArgs(
            final CharSequence text,
            final int          start,
            final char         openBr,
            final char         closeBr,
            final char         delim
    ) {
        final int len = text.length();
        boolean exprClosed = false;
        int cur = start;
        char c;

        // must be first expr char
        if ( cur < len ) {
            c = text.charAt(cur++); // skip open bracket
            if ( c != openBr ) return ParsedValue.of( new LineList<>(0), TextRange.of(start, 0) );
        }

        final ILineList<String> args = new LineList<>();
        int startArg = cur;
        while (cur < len) {
            c = text.charAt(cur);

            if ( c == closeBr ) {
                exprClosed = true;
                break; // don't skip it
            }

            if ( c == delim ) {
                args.add( text.subSequence(startArg, cur).toString() );
                ++cur; // skip delimiter for next argument
                startArg = cur;
                continue;
            }

            if ( c != openBr ) {
                ++cur;
                continue;
            }

            // c == openBr
            final int n = pairedBrackets(text, cur, openBr, closeBr);
            // An unmatched nested opener stops the scan, so exprClosed stays false and the result
            // is empty.
            if ( 0 == n ) break; // unmatched brackets
            cur += n;
        }

        if (false == exprClosed) {
            return ParsedValue.of( new LineList<>(0), TextRange.of(start, 0) );
        }

        // "()" yields no arguments, while "(a,)" yields "a" and a trailing "", because the
        // character before the closing bracket is the delimiter.
        if (startArg < cur) {
            args.add( text.subSequence(startArg, cur).toString() );
        } else if (startArg == cur && text.charAt(startArg-1) == delim) {
            args.add("");
        }

        return ParsedValue.of(args, TextRange.of(start, cur+1 - start) );
    }

    /**
     * Returns the length of the bracket group starting at start, counting both brackets. It
     * returns 0 when start is not openBr, is past the end, or the group never balances. For
     * example, "(x(y))" gives 6: the second ')' makes nClose equal nOpen at cur 5, and 5-0+1 = 6.
     */
    public static int pairedBrackets(
            final CharSequence text,
            final int          start,
            final char         openBr,
            final char         closeBr
    ) {
        // must be first expr char
        int cur = start, nOpen = 1, nClose = 0, len = text.length();

        if ( cur < len ) {
            char c = text.charAt(cur++);
            if ( c != openBr ) {
                return 0;
            }
        }

        while ( cur < len ) {
            char c = text.charAt(cur);

            if ( c == openBr ) {	++nOpen; }
            else if ( c == closeBr ) {
                if ( nOpen == ++nClose ) break;
            }

            ++cur;
        }

        if ( nOpen != nClose ) return 0;

        return cur - start + 1;
    }

    /**
     * Counts an ASCII letter or underscore first, then letters, digits and underscores, so "a1("
     * gives 2 and "1a" gives 0.
     */
    public static int idLength(final CharSequence text, final int start) {
        int part1 = Str.countWhile(text, start, c -> (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_');
        if (part1 == 0) return 0;
        int part2 = Str.countWhile(text, start + part1, c -> (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_' || (c >= '0' && c <= '9'));
        return part1 + part2;
    }

    /**
     * For example, "foo (x, y)" gives name "foo" and arguments ["x", " y"]. Its range length is 3
     * name characters, 1 space and 6 for the argument list, which makes 10.
     */
    public static ParsedFunc parseFuncCall(final CharSequence text, final int start) {
        final int nFuncName = idLength(text, start);

        if ( 0 == nFuncName ) {
            return new ParsedFunc(
                    TextRange.of(start, 0),
                    new FuncArgs("", new LineList<>(0))
            );
        }

        int nextPos = start + nFuncName;
        final int nSpaces = Str.countWhileSpaces(text, nextPos);
        nextPos += nSpaces;

        final ParsedValue<ILineList<String>> args = parseArgs(text, nextPos);
        if (args.isEmpty()) {
            // nothing to do
            return new ParsedFunc(
                    TextRange.of(start, 0),
                    new FuncArgs("", new LineList<>(0))
            );
        }

        final String funcName = text.subSequence(start, start + nFuncName).toString();
        final TextRange parseRange = TextRange.of( start, nFuncName + nSpaces + args.range.getLength() );

        return new ParsedFunc(
                parseRange,
                new FuncArgs(funcName, args.value)
        );
    }
}
