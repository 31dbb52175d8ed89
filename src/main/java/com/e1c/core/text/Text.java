/*
 * Word-boundary tests and scans over text, where a word char is anything Character.isLetterOrDigit
 * accepts, so underscore is not one. The nested IgnoreCase class combines the case-insensitive
 * search from the outer IgnoreCase class with these boundary tests. With them it finds whole
 * words, or widens a prefix hit to the word around it.
 */
package com.e1c.core.text;

import com.e1c.base.text.TextSegment;

public class Text {

    public static boolean isWordStart(CharSequence text, int index) {
        if (0 <= index && index < text.length()) {
            if (!Character.isLetterOrDigit(text.charAt(index)))
                return false;
            if (index > 0 && Character.isLetterOrDigit(text.charAt(index - 1)))
                return false;
            return true;
        } else
            return false;
    }

    /**
     * Checks from index to the end of the text; an empty range gives true.
     */
    public static boolean isAllLetters(String text, int index) {
        return isAllLetters(text, index, text.length() - index);
    }

    public static boolean isAllLetters(String text, int index, int count) {
        int end = index + count;
        for (; index < end; index++) {
            if (!Character.isLetter(text.charAt(index)))
                return false;
        }
        return true;
    }

    public static boolean isWordEnd(String text, int index) {
        // index may equal text.length(): the text end counts as a word end when the char before it
        // is a word char.
        if (0 < index && index <= text.length()) {
            if (index < text.length() && Character.isLetterOrDigit(text.charAt(index)))
                return false;
            if (!Character.isLetterOrDigit(text.charAt(index - 1)))
                return false;
            return true;
        } else
            return false;
    }

    public static int indexOfWordStart(String text, int index) {
        // Walks back while the previous char is a word char; an index not inside a word comes back
        // unchanged.
        for (; index > 0 && Character.isLetterOrDigit(text.charAt(index - 1)); index--) {
        }
        return index;
    }

    public static int indexOfWordEnd(String text, int index) {
        for (; index < text.length() && Character.isLetterOrDigit(text.charAt(index)); index++) {
        }
        return index;
    }

    public static class IgnoreCase {

        public static int indexOfWord(String word, String text, int start) {
            // For example, word "cat" in "concat Cat": the hit at 3 fails isWordStart because 'n'
            // comes before it, the search resumes at 6, and the hit at 7 passes both tests.
            int pos = com.e1c.core.text.IgnoreCase.indexOf(text, word, start);
            while (pos >= 0) {
                int end = pos + word.length();
                if (Text.isWordStart(text, pos) && Text.isWordEnd(text, end))
                    return pos;
                // The search resumes at the end of the rejected hit, so hits overlapping it are
                // never checked.
                pos = com.e1c.core.text.IgnoreCase.indexOf(text, word, end);
            }
            return -1;
        }

        /**
         * The prefix may sit in the middle of a word; the result covers the whole enclosing word,
         * or is null when the prefix is not found.
         */
        public static TextSegment findMatchingWord(String prefix, String text, int index) {
            int pos = com.e1c.core.text.IgnoreCase.indexOf(text, prefix, index);
            if (pos < 0)
                return null;
            int start = Text.indexOfWordStart(text, pos);
            int end = Text.indexOfWordEnd(text, pos + prefix.length());
            int len = end - start;
            return new TextSegment(start, len, text);
        }

    }

}
