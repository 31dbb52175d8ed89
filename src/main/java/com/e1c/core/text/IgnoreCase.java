/*
 * Case-insensitive character and substring search over any CharSequence. Both sides are lowered
 * with Character.toLowerCase, one character at a time. The substring search finds each candidate
 * for the first character with the character search. It then checks the rest of the candidate with
 * startsWith, which compares with isEqual.
 */
package com.e1c.core.text;

public class IgnoreCase {

    public static boolean isEqual(char lc, char rc) {
        // The sign of the difference picks which side to lower first. For example, lc 'a' (97) and
        // rc 'A' (65) give r = 32, so rc becomes 'a' and matches at once; equal chars skip both
        // branches.
        int r = lc - rc;
        if (r > 0) {
            rc = Character.toLowerCase(rc);
            if (lc != rc) {
                lc = Character.toLowerCase(lc);
                if (lc != rc) {
                    return false;
                }
            }
        } else if (r < 0) {
            lc = Character.toLowerCase(lc);
            if (lc != rc) {
                rc = Character.toLowerCase(rc);
                if (lc != rc) {
                    return false;
                }
            }
        }
        return true;
    }

    public static int indexOf(CharSequence text, char c, int start) {
        if (start < 0) {
            start = 0;
        }
        // Lowered once outside the loop; each text char is tried raw against c and cl before it is
        // lowered itself.
        char cl = Character.toLowerCase(c);
        int len = text.length();
        for (int i = start; i < len; ++i) {
            char ch = text.charAt(i);
            if (ch == cl || ch == c || Character.toLowerCase(ch) == cl) {
                return i;
            }
        }

        return -1;
    }

    public static int indexOf(CharSequence text, CharSequence subStr, int start) {
        int textLen = text.length();
        int strLen = subStr.length();

        // Like String.indexOf, an empty pattern at or past the end is found at textLen; anything
        // else there is not found.
        if (start >= textLen) {
            return (strLen == 0 ? textLen : -1);
        }
        if (start < 0) {
            start = 0;
        }
        if (strLen == 0) {
            return start;
        }

        char ch = subStr.charAt(0);
        // max stops candidates that leave too few chars for the pattern. For example, text "aXbC",
        // pattern "bc": max = 2, the first 'b' is at 2, 'C' vs 'c' matches, result 2.
        for (int max = textLen - strLen, i = indexOf(text, ch, start); 0 <= i && i <= max; i = indexOf(text, ch, ++i)) {
            if (startsWith(text, i + 1, subStr, 1, strLen - 1)) {
                return i;
            }
        }

        return -1;
    }

    public static boolean startsWith(CharSequence text, CharSequence prefix) {
        return startsWith(text, 0, prefix, 0, prefix.length());
    }

    public static boolean startsWith(CharSequence text, CharSequence prefix, int count) {
        return startsWith(text, 0, prefix, 0, count);
    }

    /**
     * Does no bounds checks: both sequences must hold count chars from their start indices, or
     * charAt throws.
     */
    public static boolean startsWith(CharSequence text, int iTextStart, CharSequence find, int iFindStart, int count) {
        while (count-- > 0) {
            char lc = text.charAt(iTextStart++);
            char rc = find.charAt(iFindStart++);
            if (!isEqual(lc, rc)) {
                return false;
            }
        }
        return true;
    }

}
