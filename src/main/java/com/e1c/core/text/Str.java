/*
 * Collects stateless static helpers for strings and char sequences: quoting, padding,
 * concatenation, scanning by character class, splitting, trimming, unescaping, replacing and
 * joining. Most overloads are thin adapters that turn their input (arrays, lists, iterators, read
 * lists) into the argument form of one core routine. The joins funnel into the
 * StringBuilder-plus-Enumeration join, the CharSequence splits into the Collection-filling split,
 * and the forward counting scans into loops that clamp their end to the text length. The
 * Appendable variants write into any sink and rethrow IOException through ErrorTools.smartWrap.
 * The class has no fields, so calls share no state and may come in any order.
 */
package com.e1c.core.text;

import com.e1c.base.collection.ILineList;
import com.e1c.base.collection.IReadList;
import com.e1c.base.funcs.Func1;
import com.e1c.base.funcs.Function;
import com.e1c.base.text.CharPredicate;
import com.e1c.core.MayClose;
import com.e1c.core.collection.En;
import com.e1c.core.collection.IntList;
import com.e1c.core.collection.LineList;
import com.e1c.core.collection.ReadList;
import com.e1c.core.exception.ErrorTools;
import com.e1c.meta.Nullable;
import com.e1c.meta.ReturnNull;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class Str {

  /**
   * Requires at least two characters, so a lone quote char that is both first and last never
   * counts as quoted; null and one-char strings give false.
   */
  public static boolean isQuoted(String str, char leftQuote, char rightQuote) {
    if (str == null || str.length() < 2)
      return false;
    return str.charAt(0) == leftQuote && str.charAt(str.length() - 1) == rightQuote;
  }

  public static String quote(String str) {
    return quote(str, '"', '"');
  }

  /**
   * Adds quotes only when the string isn't already wrapped in exactly these two characters, so x
   * becomes "x" while "x" is returned as it is.
   */
  public static String quote(String str, char leftQuote, char rightQuote) {
    if (isQuoted(str, leftQuote, rightQuote))
      return str;
    else
      return leftQuote + str + rightQuote;
  }

  /**
   * Strips exactly one character from each end, and only when both ends match; ""x"" becomes "x",
   * while "x with no closing quote is returned unchanged.
   */
  public static String unquote(String str, char leftQuote, char rightQuote) {
    if (isQuoted(str, leftQuote, rightQuote))
      return str.substring(1, str.length() - 1);
    else
      return str;
  }

  public static String unquote(String str) {
    return unquote(str, '"', '"');
  }

  /**
   * Returns the same instance, never truncated, when input already has minLen or more characters;
   * otherwise the builder is sized to minLen, the exact result length. Example: padLeft("7", '0',
   * 3) prepends 2 zeros and gives "007".
   */
  public static String padLeft(String input, char padChar, int minLen) {
    if (input.length() >= minLen) {
      return input;
    }
    return Str.appendPadLeft(new StringBuilder(minLen), input, padChar, minLen).toString();
  }

  /**
   * Writes minLen - input.length() pad characters before input, none when that difference is zero
   * or negative. The method declares no throws clause, so the throwable built from the IOException
   * must be unchecked.
   */
  public static <TAppendable extends Appendable> TAppendable appendPadLeft(TAppendable out, String input,
      char padChar, int minLen) {
    try {
      int toPrepend = minLen - input.length();
      while (toPrepend > 0) {
        out.append(padChar);
        toPrepend--;
      }
      out.append(input);
      return out;
    } catch (IOException e) {
      throw ErrorTools.smartWrap(e);
    }
  }

  /**
   * Mirror of padLeft: padRight("ab", '.', 4) gives "ab..", and inputs already minLen long or
   * longer come back unchanged.
   */
  public static String padRight(String input, char padChar, int minLen) {
    if (input.length() >= minLen) {
      return input;
    }
    return Str.appendPadRight(new StringBuilder(minLen), input, padChar, minLen).toString();
  }

  /**
   * Input goes out first, then minLen - input.length() pad characters; nothing is padded when that
   * difference is zero or less.
   */
  public static <TAppendable extends Appendable> TAppendable appendPadRight(TAppendable out, String input,
      char padChar, int minLen) {
    try {
      out.append(input);
      int toPrepend = minLen - input.length();
      while (toPrepend > 0) {
        out.append(padChar);
        toPrepend--;
      }
      return out;
    } catch (IOException e) {
      throw ErrorTools.smartWrap(e);
    }
  }

  /**
   * A null item or a count of zero or less yields "". Capacity is precomputed only for
   * CharSequence items (length times count); other objects start at 16 and let the builder grow.
   * toString is called once and reused: multiply("ab", 3) gives "ababab".
   */
  public static String multiply(Object item, int count) {
    if (item == null || count <= 0) {
      return "";
    }
    int totalLen = 0;
    if (item instanceof CharSequence) {
      totalLen = totalLen + ((CharSequence) item).length() * count;
    }
    String part = item.toString();
    StringBuilder sb = new StringBuilder(Math.max(totalLen, 16));
    for (int i = 0; i < count; i++) {
      sb.append(part);
    }
    return sb.toString();
  }

  public static String concat(String... strs) {
    return concat(strs, 0, strs.length);
  }

  /**
   * Sizes the builder from the summed lengths of strs[start, end) so the append pass doesn't have
   * to regrow it; nulls count as zero length and are skipped.
   */
  public static String concat(String[] strs, int start, int end) {
    int totalLen = getTotalLen(strs, start, end);
    StringBuilder sb = new StringBuilder(Math.max(totalLen, 16));
    appendAll(sb, strs, start, end);
    return sb.toString();
  }

  /**
   * Appends strs[start] through strs[end - 1] in order, skipping nulls; start itself is the
   * cursor, and end must not exceed strs.length.
   */
  public static <TAppendable extends Appendable> TAppendable appendAll(TAppendable sb, String[] strs, int start, int end) {
    while (start < end) {
      String s = strs[start++];
      if (s == null)
        continue;
      try {
        sb.append(s);
      } catch (IOException e) {
        throw ErrorTools.smartWrap(e);
      }
    }
    return sb;
  }

  public static <TAppendable extends Appendable> TAppendable appendAll(TAppendable sb, String... strs) {
    return appendAll(sb, strs, 0, strs.length);
  }

  /**
   * Each non-null element's toString() is appended; nulls are skipped rather than written as
   * "null".
   */
  public static <TAppendable extends Appendable> TAppendable appendAll(TAppendable sb, Object... strs) {
    for (Object s : strs) {
      if (s == null)
        continue;
      try {
        sb.append(s.toString());
      } catch (IOException e) {
        throw ErrorTools.smartWrap(e);
      }
    }
    return sb;
  }

  /**
   * Left elements come before right ones, and the capacity is the sum of both totals.
   */
  public static String concat(String[] left, String... right) {
    int totalLen = getTotalLen(right) + getTotalLen(left);
    StringBuilder sb = new StringBuilder(Math.max(totalLen, 16));
    appendAll(sb, left);
    appendAll(sb, right);
    return sb.toString();
  }

  public static int getTotalLen(String[] strs) {
    return getTotalLen(strs, 0, strs.length);
  }

  /**
   * Sum of lengths over [start, end) with null entries counted as 0; for example {"ab", null, "c"}
   * gives 3.
   */
  public static int getTotalLen(String[] strs, int start, int end) {
    int sum = 0;
    while (start < end) {
      String s = strs[start++];
      sum += (s != null ? s.length() : 0);
    }
    return sum;
  }

  @ReturnNull
  public static String getMaxLenStr(String[] strs) {
    return getMaxLenStr(strs, 0, strs.length);
  }

  /**
   * Returns the first string with the strictly greatest length in [start, end); ties keep the
   * earlier one because the test is >. Since maxLen starts at 0, empty strings never qualify, so
   * null comes back when the range is empty or holds only nulls and empty strings.
   */
  @ReturnNull
  public static String getMaxLenStr(String[] strs, int start, int end) {
    int maxLen = 0;
    String maxStr = null;
    while (start < end) {
      String s = strs[start++];
      if (s == null)
        continue;
      if (s.length() > maxLen) {
        maxLen = s.length();
        maxStr = s;
      }
    }
    return maxStr;
  }

  /**
   * Nulls become empty strings in toStrings before the sized concatenation.
   */
  public static String concat(Object... items) {
    String[] strs = toStrings(items);
    return concat(strs);
  }

  public static <T> String concat(T[] items, Function<T, String> toString) {
    String[] strs = toStrings(items, toString);
    return concat(strs);
  }

  public static <T> String concat(List<T> items, Function<T, String> toString) {
    String[] strs = toStrings(items, toString);
    return concat(strs);
  }

  /**
   * Maps each item to its toString(), turning null into "" so the resulting array holds no nulls.
   */
  public static String[] toStrings(Object... items) {
    String[] strs = new String[items.length];
    for (int i = 0; i < items.length; i++) {
      Object o = items[i];
      strs[i] = o == null ? "" : o.toString();
    }
    return strs;
  }

  public static String[] toStrings(List items) {
    int len = items.size();
    String[] strs = new String[len];
    for (int i = 0; i < len; i++) {
      Object o = items.get(i);
      strs[i] = o == null ? "" : o.toString();
    }
    return strs;
  }

  /**
   * The array length comes from knownSize(), and elements are read by index up to it.
   */
  public static String[] toStrings(IReadList items) {
    int len = items.knownSize();
    String[] strs = new String[len];
    for (int i = 0; i < len; i++) {
      Object o = items.get(i);
      strs[i] = o == null ? "" : o.toString();
    }
    return strs;
  }

  /**
   * Unlike the no-function variants, null elements are passed to toString as they are and its
   * result, null included, is stored unchanged; any exception it throws is rethrown through
   * ErrorTools.smartWrap.
   */
  public static <T> String[] toStrings(List<T> items, Func1<T, String> toString) {
    int len = items.size();
    String[] strs = new String[len];
    for (int i = 0; i < len; i++) {
      T o = items.get(i);
      try {
        strs[i] = toString.apply(o);
      } catch (Exception e) {
        throw ErrorTools.smartWrap(e);
      }
    }
    return strs;
  }

  public static <T> String[] toStrings(T[] items, Func1<T, String> toStr) {
    String[] strs = new String[items.length];
    for (int i = 0; i < items.length; i++) {
      T o = items[i];
      try {
        strs[i] = toStr.apply(o);
      } catch (Exception e) {
        throw ErrorTools.smartWrap(e);
      }
    }
    return strs;
  }

  /**
   * Builds one array of left followed by right, converting nulls to "", and reuses concat for the
   * sized builder.
   */
  public static String concat(Object[] left, Object... right) {
    String[] strs = new String[left.length + right.length];
    int i = 0;
    for (Object o : left) {
      strs[i++] = (o == null ? "" : o.toString());
    }
    for (Object o : right) {
      strs[i++] = (o == null ? "" : o.toString());
    }
    return concat(strs);
  }

  public static boolean isEmpty(CharSequence text) {
    return text == null || text.length() == 0;
  }

  public static boolean isNotEmpty(CharSequence text) {
    return text != null && text.length() != 0;
  }

  public static String nullToEmpty(String s) {
    return s == null ? "" : s;
  }

  /**
   * Inverse of nullToEmpty: null and "" both map to null, any other string is returned as it is.
   */
  public static String emptyToNull(String str) {
    if (str == null)
      return null;
    return str.isEmpty() ? null : str;
  }

  /**
   * Uses Character.isDigit, so non-ASCII Unicode digits match too; returns -1 when there is none.
   */
  public static int findFirstDigit(CharSequence str) {
    final int en = str.length();
    for (int it = 0; it < en; ++it) {
      final char c = str.charAt(it);
      if (Character.isDigit(c))
        return it;
    }
    return -1;
  }

  public static String takeWhile(String text, CharPredicate predicate) {
    return takeWhile(text, 0, text.length(), predicate);
  }

  /**
   * The substring covers the leading run, from start and at most len chars long, of chars that
   * pass predicate. Example: "abc1" with start 0, len 4 and a letter test gives "abc".
   */
  public static String takeWhile(String text, int start, int len, CharPredicate predicate) {
    return text.substring(start, start + countWhile(text, start, len, predicate));
  }

  /**
   * The count defaults to everything after start.
   */
  public static int countWhile(CharSequence text, int start, CharPredicate predicate) {
    return countWhile(text, start, text.length() - start, predicate);
  }

  public static int countWhile(CharSequence text, CharPredicate predicate) {
    return countWhile(text, 0, text.length(), predicate);
  }

  /**
   * Core forward scan: end is clamped to text.length() so an oversized count is harmless, and the
   * result is the run length from start, 0 when the first char fails. Example: "  ab" with start
   * 0, count 10 and a whitespace test clamps end to 4 and returns 2.
   */
  public static int countWhile(CharSequence text, int start, int count, CharPredicate predicate) {
    int end = Math.min(start + count, text.length());
    int cur = start;
    while (cur < end) {
      final char c = text.charAt(cur);
      if (!predicate.test(c))
        break;
      ++cur;
    }
    return cur - start;
  }

  public static int countWhileSpaces(CharSequence text) {
    return countWhileSpaces(text, 0, text.length());
  }

  public static int countWhileSpaces(CharSequence text, int start) {
    return countWhileSpaces(text, start, text.length());
  }

  /**
   * Same clamped scan with Character.isWhitespace as the test; the two-argument form passes
   * text.length() as count, which the clamp cuts back to what remains after start.
   */
  public static int countWhileSpaces(CharSequence text, int start, int count) {
    int end = Math.min(start + count, text.length());
    int cur = start;
    while (cur < end) {
      final char c = text.charAt(cur);
      if (!Character.isWhitespace(c))
        break;
      ++cur;
    }

    return cur - start;
  }

  public static boolean isHex(char c) {
    return c >= '0' && c <= '9'
        || c >= 'a' && c <= 'f'
        || c >= 'A' && c <= 'F';
  }

  public static int countWhileLetter(CharSequence text, int start, int count) {
    int end = Math.min(start + count, text.length());
    int cur = start;
    while (cur < end) {
      final char c = text.charAt(cur);
      if (!Character.isLetter(c))
        break;
      ++cur;
    }

    return cur - start;
  }

  /**
   * Accepts only ASCII '0' to '9', unlike findFirstDigit and isAllDigit, which use
   * Character.isDigit.
   */
  public static int countWhileDigit(CharSequence text, int start, int count) {
    int end = Math.min(start + count, text.length());
    int cur = start;
    while (cur < end) {
      final char c = text.charAt(cur);
      if (c < '0' || c > '9')
        break;
      ++cur;
    }

    return cur - start;
  }

  /**
   * Counts the run of characters accepted by isHex, in either letter case: "1fG" from 0 gives 2.
   */
  public static int countWhileHex(CharSequence text, int start, int count) {
    int end = Math.min(start + count, text.length());
    int cur = start;
    while (cur < end) {
      final char c = text.charAt(cur);
      if (!isHex(c))
        break;
      ++cur;
    }

    return cur - start;
  }

  /**
   * Collects every index of ch in ascending order. The starting capacity guesses one hit per 16
   * chars, held within [4, 256]: a 1000-char text starts at 62. No hit returns an empty IntList.
   */
  public static IntList findAllChars(String text, char ch) {
    int i = text.indexOf(ch);
    if (i < 0) {
      return new IntList(0);
    }
    IntList list = new IntList(Math.min(256, Math.max(text.length() / 16, 4)));
    while (i >= 0) {
      list.add(i);
      // Searching from i + 1 steps past the hit just recorded; searching from i would return the
      // same index forever.
      i = text.indexOf(ch, i + 1);
    }
    return list;
  }

  /**
   * Returns the varargs array itself, a shorthand for building a String[] inline.
   */
  public static String[] arr(String... str) {
    return str;
  }

  /**
   * Counts hits by jumping from one to the next with indexOf; String input uses the library's
   * indexOf, and any other CharSequence uses the char-by-char scan further down. Example: "a,b,c"
   * with ',' gives 2.
   */
  public static int countAll(CharSequence text, char ch) {
    int i = 0;
    int c = 0;
    if (text instanceof String) {
      String txt = (String) text;
      while ((i = txt.indexOf(ch, i)) != -1) {
        // Step past the hit so the next search can't return the same index.
        ++i;
        ++c;
      }
      return c;
    } else {
      while ((i = Str.indexOf(text, ch, i)) != -1) {
        ++i;
        ++c;
      }
      return c;
    }
  }

  public static int countAll(CharSequence text, CharPredicate ch) {
    int i = 0;
    int c = 0;
    while ((i = Str.indexOf(text, ch, i)) != -1) {
      ++i;
      ++c;
    }
    return c;
  }

  /**
   * A negative start is treated as 0, as in String.indexOf; a start at or past the length returns
   * -1.
   */
  public static int indexOf(CharSequence text, CharPredicate test, int start) {
    if (start < 0) {
      start = 0;
    }
    final int len = text.length();
    for (int i = start; i < len; ++i) {
      final char ch = text.charAt(i);
      if (test.test(ch))
        return i;
    }
    return -1;
  }

  public static int indexOfDigit(CharSequence text, int start) {
    if (start < 0) {
      start = 0;
    }
    final int len = text.length();
    for (int i = start; i < len; ++i) {
      final char ch = text.charAt(i);
      if (ch >= '0' && ch <= '9')
        return i;
    }
    return -1;
  }

  /**
   * String input goes straight to String.indexOf; the loop below follows the same rules (negative
   * start means 0, -1 when absent) for other CharSequence types.
   */
  public static int indexOf(CharSequence text, char ch, int start) {
    if (text instanceof String)
      return ((String) text).indexOf(ch, start);
    if (start < 0) {
      start = 0;
    }
    final int len = text.length();
    for (int i = start; i < len; ++i) {
      final char ch2 = text.charAt(i);
      if (ch2 == ch)
        return i;
    }
    return -1;
  }

  public static int lastIndexOfAny(String text, char... any) {
    return lastIndexOfAny(text, text.length() - 1, any);
  }

  /**
   * Tries the characters in the order given and returns the last position, at or before start, of
   * the first one that occurs at all; a later entry in any is looked at only when all earlier ones
   * are absent. Example: "a.b/c" with any = {'.', '/'} gives 1, not 3.
   */
  public static int lastIndexOfAny(String text, int start, char... any) {
    for (char c : any) {
      int i = text.lastIndexOf(c, start);
      if (i >= 0)
        return i;
    }
    return -1;
  }

  public static int lastIndexOf(CharSequence text, CharPredicate test) {
    return lastIndexOf(text, text.length() - 1, test);
  }

  /**
   * Scans backward from start down to 0, so start must be below text.length(). For empty text the
   * one-argument form passes -1, the loop doesn't run and -1 comes back.
   */
  public static int lastIndexOf(CharSequence text, int start, CharPredicate test) {
    for (int i = start; i >= 0; --i) {
      final char ch = text.charAt(i);
      if (test.test(ch))
        return i;
    }
    return -1;
  }

  /// Simplest way to find the first "<NAME" substring; returns -1 if '/' or '>' comes first.
  public static int findFirstXmlTag(CharSequence text) {
    int len = text.length();
    for (int i = 0; i < len; i++) {
      char c = text.charAt(i);
      switch (c) {
        case '<':
          // The char after '<' is read only when it exists, and a '<' at the very end still
          // returns its own index. Examples: "ab<c" gives 2, "x<" gives 1, "<1" gives -1 and
          // "a/<b" gives -1.
          i++;
          if (i < len) {
            char cc = text.charAt(i);
            if (Character.isLetter(cc))
              return i - 1;
            else
              return -1;
          }
          return i - 1;
        case '/':
        case '>':
          return -1;
      }
    }
    return -1;
  }

  /**
   * When the whole string is whitespace, the right count is passed as 0 so the same characters
   * aren't counted on both sides. Example: "  ab " gives 2 and 1, while "   " gives 3 and 0.
   */
  public static BoundedText findSpaceBounds(String s) {
    int leftSpaces = Str.countWhileSpaces(s);
    int length = s.length();
    if (length == leftSpaces) {
      return new BoundedText(s, leftSpaces, 0);
    }
    int rightSpaces = Str.Rev.countWhileSpaces(s);
    return new BoundedText(s, leftSpaces, rightSpaces);
  }

  public static class Rev {
    /**
     * Counts backward from index start + count - 1 how many trailing chars of [start, start +
     * count) pass predicate. Example: "ab  " with start 0, count 4 and a whitespace test checks
     * indexes 3, 2 and 1 and returns 2. There is no clamp here, so start + count must not exceed
     * the length.
     */
    public static int countWhile(CharSequence text, int start, int count, CharPredicate predicate) {
      int cur;
      for (cur = 0, start = start + count; cur < count; ++cur) {
        start--;
        final char c = text.charAt(start);
        if (!predicate.test(c))
          break;
      }
      return cur;
    }

    /**
     * Number of trailing whitespace characters; for an all-whitespace string the loop runs to len
     * and returns the full length.
     */
    public static int countWhileSpaces(CharSequence text) {
      int len = text.length();
      int start = len;
      int cur;
      for (cur = 0; cur < len; ++cur) {
        start--;
        final char c = text.charAt(start);
        if (!Character.isWhitespace(c))
          break;
      }
      return cur;
    }
  }

  public static boolean isSpaces(CharSequence text) {
    int len = text.length();
    for (int i = 0; i < len; i++) {
      if (!Character.isWhitespace(text.charAt(i)))
        return false;
    }
    return true;
  }

  /**
   * Accepts both letter cases: 'b' and 'B' give 11 and '7' gives 7; any other char returns -1
   * rather than throwing.
   */
  public static int hexToInt(char ch) {
    if ('0' <= ch && ch <= '9') {
      return ch - '0';
    }
    if ('a' <= ch && ch <= 'f') {
      return 10 + (ch - 'a');
    }
    if ('A' <= ch && ch <= 'F') {
      return 10 + (ch - 'A');
    }
    return -1;
  }

  /**
   * Inverse of hexToInt for 0 to 15, with uppercase letters, so 12 gives 'C'; any value outside
   * throws IllegalArgumentException.
   */
  public static char intToHex(int val) {
    if (0 <= val && val <= 9) {
      return (char) ('0' + val);
    }
    if (10 <= val && val <= 15) {
      return (char) ('A' + (val - 10));
    }
    throw new IllegalArgumentException(val + " must be in range [0, 15]");
  }

  /**
   * Looks for '\r' or '\n' from both ends at once, i moving forward and j backward until they
   * meet, so a break near either end is found early. With an odd length the middle char is checked
   * twice, which doesn't change the answer.
   */
  public static boolean hasMultilineChars(CharSequence text) {
    int len = text.length();
    for (int i = 0, j = len; i < j; i++) {
      char c = text.charAt(i);
      if (c == '\r' || c == '\n')
        return true;

      j--;
      c = text.charAt(j);
      if (c == '\r' || c == '\n')
        return true;
    }
    return false;
  }

  /**
   * @param text sequence to test
   * @return true, if sequence is not empty and contains first char - is white space
   */
  public static boolean startsWithSpaces(CharSequence text) {
    if (text == null || text.length() == 0)
      return false;
    return Character.isWhitespace(text.charAt(0));
  }

  /**
   * @param text sequence to test
   * @return true, if sequence contains any whitespace (scanned from both ends towards the middle).
   */
  public static boolean hasSpaces(CharSequence text) {
    // Same two-ended scan as hasMultilineChars; empty text returns false.
    int len = text.length();
    for (int i = 0, j = len; i < j; i++) {
      char c = text.charAt(i);
      if (Character.isWhitespace(c))
        return true;

      j--;
      c = text.charAt(j);
      if (Character.isWhitespace(c))
        return true;
    }
    return false;
  }

  /**
   * Test null string, and return ""; test left.lastChar if has whitespace - return "";
   * test right
   * @param left  string to test
   * @param right string to test
   * @return "" or " " if no whitespaces between strings
   */
  public static String spaceBetween(@Nullable String left, @Nullable String right) {
    // Examples: ("a", "b") gives " ", while ("a ", "b") and ("a", "") give "".
    if (left == null || left.isEmpty())
      return "";
    if (right == null || right.isEmpty())
      return "";
    if (Character.isWhitespace(left.charAt(left.length() - 1)))
      return "";
    if (Character.isWhitespace(right.charAt(0)))
      return "";
    return " ";
  }

  /**
   * Splits at every char the predicate accepts and drops empty pieces, so runs of separators and
   * separators at either end add nothing. Example: "a,,b," split on ',' yields ["a", "b"].
   */
  public static LineList<String> split(char[] text, CharPredicate chPredicate) {
    LineList<String> result = new LineList<>();
    int len = text.length;
    int subStrStart = 0;
    int subStrLen = 0;
    for (int i = 0; i < len; i++) {
      char c = text[i];
      if (chPredicate.test(c)) {
        if (subStrLen > 0) {
          result.add(new String(text, subStrStart, subStrLen));
          // subStrStart is set to the separator's index here and incremented past it just below; a
          // separator with no pending piece only moves the start forward by one.
          subStrStart = i;
          subStrLen = 0;
        }
        subStrStart++;
      } else
        subStrLen++;
    }
    if (subStrLen > 0)
      result.add(new String(text, subStrStart, subStrLen));
    return result;
  }

  public static LineList<String> split(CharSequence text, CharPredicate chPredicate) {
    return split(text, 0, text.length(), chPredicate);
  }

  public static LineList<String> split(CharSequence text, int start, int count, CharPredicate chPredicate) {
    return split(new LineList<>(), text, start, count, chPredicate);
  }

  /**
   * Same algorithm over [start, start + count), adding to the caller's collection, so a Set target
   * also drops duplicate pieces. The range is not clamped and must lie inside text.
   */
  public static <TCollection extends Collection<String>> TCollection split(TCollection result, CharSequence text, int start, int count,
      CharPredicate chPredicate) {
    int len = start + count;
    int subStrStart = start;
    int subStrLen = 0;
    for (int i = start; i < len; i++) {
      char c = text.charAt(i);
      if (chPredicate.test(c)) {
        if (subStrLen > 0) {
          result.add(text.subSequence(subStrStart, subStrStart + subStrLen).toString());
          subStrStart = i;
          subStrLen = 0;
        }
        subStrStart++;
      } else
        subStrLen++;
    }
    if (subStrLen > 0)
      result.add(text.subSequence(subStrStart, subStrStart + subStrLen).toString());
    return result;
  }

  /**
   * Skips empty pieces. The next > i test drops a piece before a leading delimiter or between
   * adjacent ones, and a trailing delimiter moves i to len without adding anything. Example:
   * ",a,,b," yields ["a", "b"], and empty text yields an empty list.
   */
  public static LineList<String> split(String text, char delim) {
    LineList<String> result = new LineList<>();
    final int len = text.length();
    int next;
    for (int i = 0; i < len; i = next + 1) {
      next = text.indexOf(delim, i);
      if (next == -1) {
        result.add(text.substring(i, len));
        break;
      } else if (next > i)
        result.add(text.substring(i, next));
    }
    return result;
  }

  /// Lazy split
  public static Enumeration<String> lazySplit(String text, char delim) {
    // Unlike split, empty pieces between delimiters are kept, but a trailing delimiter yields no
    // final empty piece because i reaches len: "a,,b" gives "a", "", "b" and "a," gives only "a".
    // Each piece is located only when nextElement is called, and empty text yields nothing.
    class _En implements Enumeration<String> {
      int len = text.length();
      int i = 0;

      @Override
      public boolean hasMoreElements() {
        return i < len;
      }

      @Override
      public String nextElement() {
        if (i >= len) {
          throw new NoSuchElementException();
        }
        int next = text.indexOf(delim, i);
        if (next == -1) {
          String s = text.substring(i, len);
          i = len;
          return s;
        } else {
          String s = text.substring(i, next);
          i = next + 1; // skip the delimiter
          return s;
        }
      }
    }

    return new _En();
  }

  /**
   * A null list yields an empty builder; otherwise the list is wrapped by ReadList.of and its
   * elements joined through Str.toString.
   */
  public static <T> StringBuilder join(String delimiter, ILineList<T> elems) {
    if (elems == null) {
      return new StringBuilder();
    }
    return join(delimiter, ReadList.of(elems));
  }

  public static <T> StringBuilder join(String delimiter, List<T> elems) {
    if (elems == null) {
      return new StringBuilder();
    }
    return join(delimiter, ReadList.of(elems));
  }

  public static <T> StringBuilder join(String delimiter, Func1<T, String> toString, ILineList<T> elems) {
    if (elems == null) {
      return new StringBuilder();
    }
    return Str.join(delimiter, elems.getEnumeration(), toString);
  }

  public static <T> StringBuilder join(String delimiter, Func1<T, String> toString, T... elems) {
    if (elems == null) {
      return new StringBuilder();
    }
    return Str.join(delimiter, En.fromArray(elems), toString);
  }

  /**
   * Null and empty strings are skipped, and the delimiter goes only between kept items, so the
   * strings a, "", null and b joined with "," give "a,b". The capacity covers the strings but not
   * the delimiters.
   */
  public static StringBuilder join(String delimiter, String... strs) {
    if (strs == null) {
      return new StringBuilder();
    }
    StringBuilder sb = new StringBuilder(Str.getTotalLen(strs));
    boolean second = false;
    for (String nn : strs) {
      if (nn == null || nn.isEmpty())
        continue;
      if (second)
        sb.append(delimiter);
      else
        second = true;
      sb.append(nn);
    }
    return sb;
  }

  public static StringBuilder join(String delimiter, Object[] elems) {
    if (elems == null) {
      return new StringBuilder();
    }
    return Str.join(delimiter, Arrays.asList(elems));
  }

  /**
   * The local enumeration yields first and then each of others, so both reach the shared loop; a
   * null first is skipped there like any other null.
   */
  public static StringBuilder join(String delimiter, Object first, Object... others) {
    StringBuilder sb = new StringBuilder();
    class _En implements Enumeration<Object> {
      private int i = 0;
      private boolean begin = true;

      @Override
      public boolean hasMoreElements() {
        return begin || i < others.length;
      }

      @Override
      public Object nextElement() {
        if (begin) {
          begin = false;
          return first;
        } else
          return others[i++];
      }
    }
    return Str.join(sb, delimiter, new _En(), Str::toString);
  }

  public static <T> StringBuilder join(String delimiter, Iterable<T> items, Func1<T, String> toString) {
    StringBuilder sb = new StringBuilder();
    if (items == null) {
      return sb;
    }
    Enumeration<T> elems = null;
    try {
      elems = En.fromIter(items.iterator());
      return join(sb, delimiter, elems, toString);
    } finally {
      // The enumeration goes to MayClose.closeOne in finally, so this runs whether the join
      // returns or throws.
      MayClose.closeOne(elems);
    }
  }

  public static <T> StringBuilder join(String delimiter, Iterable<T> items) {
    return Str.join(delimiter, items, Str::toString);
  }

  public static <T> StringBuilder join(String delimiter, Iterator<T> elems) {
    if (elems == null) {
      return new StringBuilder();
    }
    return Str.join(delimiter, En.fromIter(elems));
  }

  public static <T> StringBuilder join(StringBuilder sb, String delimiter, IReadList<T> elems) {
    return Str.join(sb, delimiter, elems.getEnumeration(), Str::toString);
  }

  public static <T> StringBuilder join(StringBuilder sb, String delimiter, Iterator<T> elems) {
    return join(sb, delimiter, En.fromIter(elems), Str::toString);
  }

  public static <T> StringBuilder join(String delimiter, IReadList<T> elems) {
    StringBuilder sb = new StringBuilder();
    if (elems == null) {
      return sb;
    }
    return Str.join(sb, delimiter, elems.getEnumeration(), Str::toString);
  }

  public static <T> StringBuilder join(String delimiter, Enumeration<T> elems) {
    StringBuilder sb = new StringBuilder();
    return Str.join(sb, delimiter, elems, Str::toString);
  }

  public static <T> StringBuilder join(String delimiter, IReadList<T> elems, Func1<T, String> toString) {
    StringBuilder sb = new StringBuilder();
    if (elems == null) {
      return sb;
    }
    return Str.join(sb, delimiter, elems.getEnumeration(), toString);
  }

  public static <T> StringBuilder join(String delimiter, Enumeration<T> elems, Func1<T, String> toString) {
    StringBuilder sb = new StringBuilder();
    return Str.join(sb, delimiter, elems, toString);
  }

  /**
   * Null elements and elements whose text is null or empty are skipped, and second places the
   * delimiter only between two kept items: ", " over [a, null, b] gives "a, b". A null enumeration
   * leaves sb unchanged; exceptions from the enumeration or the function are rethrown through
   * ErrorTools.smartWrap.
   */
  public static <T> StringBuilder join(StringBuilder sb, String delimiter, Enumeration<T> elems,
      Func1<T, String> toString) {
    if (elems == null) {
      return sb;
    }
    try {
      boolean second = false;
      while (elems.hasMoreElements()) {
        T n = elems.nextElement();
        if (n == null) {
          continue;
        }
        String nn = toString.apply(n);
        if (nn == null || nn.isEmpty()) {
          continue;
        }
        if (second)
          sb.append(delimiter);
        else
          second = true;
        sb.append(nn);
      }
      return sb;
    } catch (Exception e) {
      throw ErrorTools.smartWrap(e);
    }
  }

  public static <T> StringBuilder joinAny(String delimiter, Enumeration<T> elems, Func1<T, String> toString) {
    StringBuilder sb = new StringBuilder();
    // The cast holds because joinAny returns the same builder it was given.
    return (StringBuilder) joinAny(sb, delimiter, elems, "", toString);
  }

  public static <T> Appendable joinAny(Appendable sb, String delimiter, Enumeration<T> elems,
      Func1<T, String> toString) {
    return joinAny(sb, delimiter, elems, "", toString);
  }

  /**
   * Unlike join, every element keeps its slot: null elements and null results are written as
   * nullStr, and empty strings still get delimiters around them. Example: "," over [a, null, b]
   * with nullStr "-" gives "a,-,b".
   */
  public static <T> Appendable joinAny(Appendable sb, String delimiter, Enumeration<T> elems,
      String nullStr, Func1<T, String> toString) {
    try {
      boolean second = false;
      while (elems.hasMoreElements()) {
        T n = elems.nextElement();
        String nn = nullStr;
        if (n != null) {
          nn = toString.apply(n);
        }
        if (nn == null) {
          nn = nullStr;
        }
        if (second)
          sb.append(delimiter);
        else
          second = true;
        sb.append(nn);
      }
      return sb;
    } catch (IOException e) {
      throw ErrorTools.smartWrap(e);
    } catch (Exception e) {
      throw ErrorTools.smartWrap(e);
    }
  }

  /**
   * Each char is narrowed by a (byte) cast, keeping only its low 8 bits; a count of zero or less
   * copies nothing.
   */
  public static void copyBytes(char[] src, int srcOff, byte[] dest, int destOff, int count) {
    while (--count >= 0) {
      dest[destOff++] = (byte) src[srcOff++];
    }
  }

  /**
   * String sources use getChars directly. For other sequences a one-char subSequence acts as a
   * probe: if that type returns a String, the whole range is fetched as one String and
   * bulk-copied; otherwise chars are copied one at a time.
   */
  public static void copyChars(CharSequence src, int srcOff, char[] dest, int destOff, int count) {
    if (src instanceof String) {
      ((String) src).getChars(srcOff, srcOff + count, dest, destOff);
    } else {
      CharSequence cs = src.subSequence(srcOff, srcOff + 1);
      if (cs instanceof String) {
        String str = (String) src.subSequence(srcOff, srcOff + count);
        str.getChars(0, count, dest, destOff);
      } else {
        while (count-- > 0) {
          char c = src.charAt(srcOff++);
          dest[destOff++] = c;
        }
      }
    }
  }

  /**
   * Checks if the CharSequence contains only lowercase characters.
   *
   * <p>
   * {@code null} will return {@code false}.
   * An empty CharSequence (length()=0) will return {@code false}.</p>
   *
   * <pre>
   * Str.isAllLowerCase(null)   = false
   * Str.isAllLowerCase("")     = false
   * Str.isAllLowerCase("  ")   = false
   * Str.isAllLowerCase("abc")  = true
   * Str.isAllLowerCase("abC")  = false
   * </pre>
   *
   * @param cs the CharSequence to check, may be null
   * @return {@code true} if only contains lowercase characters, and is non-null
   */
  public static boolean isAllLowerCase(CharSequence cs) {
    if (isEmpty(cs)) {
      return false;
    }
    final int sz = cs.length();
    for (int i = 0; i < sz; i++) {
      if (Character.isLowerCase(cs.charAt(i)) == false) {
        return false;
      }
    }
    return true;
  }

  /**
   * <p>Checks if the CharSequence contains only uppercase characters.</p>
   *
   * <p>{@code null} will return {@code false}.
   * An empty String (length()=0) will return {@code false}.</p>
   *
   * <pre>
   * Str.isAllUpperCase(null)   = false
   * Str.isAllUpperCase("")     = false
   * Str.isAllUpperCase("  ")   = false
   * Str.isAllUpperCase("ABC")  = true
   * Str.isAllUpperCase("aBC")  = false
   * </pre>
   *
   * @param cs the CharSequence to check, may be null
   * @return {@code true} if only contains uppercase characters, and is non-null
   */
  public static boolean isAllUpperCase(CharSequence cs) {
    if (isEmpty(cs)) {
      return false;
    }
    final int sz = cs.length();
    for (int i = 0; i < sz; i++) {
      if (Character.isUpperCase(cs.charAt(i)) == false) {
        return false;
      }
    }
    return true;
  }

  /**
   * Uses Character.isDigit, so any Unicode decimal digit counts; null or empty input returns
   * false.
   */
  public static boolean isAllDigit(CharSequence cs) {
    if (isEmpty(cs)) {
      return false;
    }
    final int sz = cs.length();
    for (int i = 0; i < sz; i++) {
      if (Character.isDigit(cs.charAt(i)) == false) {
        return false;
      }
    }
    return true;
  }

  public static boolean isAllTrue(char[] chars, CharPredicate predicate) {
    return isAllTrue(chars, 0, chars.length, predicate);
  }

  /**
   * An empty range (length 0) returns true; the scan stops at the first char the predicate
   * rejects.
   */
  public static boolean isAllTrue(char[] chars, int offset, int length, CharPredicate predicate) {
    while (length-- > 0) {
      char c = chars[offset++];
      if (!predicate.test(c))
        return false;
    }
    return true;
  }

  /**
   * Counts matching chars in chars[offset, offset + length) without stopping early.
   */
  public static int countTrue(char[] chars, int offset, int length, CharPredicate predicate) {
    int count = 0;
    while (length-- > 0) {
      char c = chars[offset++];
      if (predicate.test(c)) {
        count++;
      }
    }

    return count;
  }

  /**
   * Out-of-range indexes, negative or past the end, return char 0 instead of throwing, so a NUL in
   * the text reads the same as a position outside it.
   */
  public static char charAt(CharSequence text, int i) {
    if (i < 0) {
      return 0;
    }
    if (i >= text.length()) {
      return 0;
    }
    return text.charAt(i);
  }

  /**
   * Turns null into ""; the join overloads without an explicit function pass this as their
   * element-to-string function.
   */
  public static String toString(Object o) {
    return o != null ? o.toString() : "";
  }

  /**
   * Returns '\0' for an empty sequence; the two-argument form lets the caller choose that value.
   */
  public static char firstChar(CharSequence sequence) {
    if (sequence.length() == 0)
      return '\0';
    return sequence.charAt(0);
  }

  public static char firstChar(CharSequence sequence, char defaultValue) {
    if (sequence.length() == 0)
      return defaultValue;
    return sequence.charAt(0);
  }

  public static char lastCharOr(CharSequence sequence, char defaultValue) {
    if (sequence.length() == 0)
      return defaultValue;
    return sequence.charAt(sequence.length() - 1);
  }

  public static char lastChar(CharSequence sequence) {
    if (sequence.length() == 0)
      return 0;
    return sequence.charAt(sequence.length() - 1);
  }

  /**
   * Strips leading, then trailing, chars that isSpace accepts; the st < len test in the second
   * loop makes an all-space string give "" without rescanning it. The same instance comes back
   * when nothing is removed.
   */
  public static String trim(String text, CharPredicate isSpace) {
    int st = 0;
    int len = text.length();

    while ((st < len) && isSpace.test(text.charAt(st)))
      st++;
    while ((st < len) && isSpace.test(text.charAt(len - 1)))
      len--;

    return ((st > 0) || (len < text.length())) ? text.substring(st, len) : text;
  }

  /**
   * Strips a run of left from the start and a run of right from the end: trim("((a))", '(', ')')
   * gives "a".
   */
  public static String trim(String text, char left, char right) {
    int start = 0;
    int len = text.length();

    while ((start < len) && left == text.charAt(start))
      start++;
    while ((start < len) && right == text.charAt(len - 1))
      len--;

    return ((start > 0) || (len < text.length())) ? text.substring(start, len) : text;
  }

  public static String trim(String text, char ch) {
    return trim(text, ch, ch);
  }

  /**
   * Removes the leading run of trimChar: trimLeft("00120", '0') gives "120".
   */
  public static String trimLeft(String text, char trimChar) {
    int count = 0;
    int len = text.length();
    while (count < len) {
      final char c = text.charAt(count);
      if (c != trimChar) {
        break;
      }
      count++;
    }
    return text.substring(count);
  }

  public static String trimLeft(String text, CharPredicate isSpace) {
    int count = 0;
    int len = text.length();
    while (count < len) {
      final char c = text.charAt(count);
      if (!isSpace.test(c)) {
        break;
      }
      count++;
    }
    return count == 0 ? text : text.substring(count);
  }

  /**
   * Returns a prefix without the trailing chars test accepts, or the same instance when none
   * match.
   */
  public static String trimRight(String text, CharPredicate test) {
    int len = text.length();

    while ((0 < len) && (test.test(text.charAt(len - 1))))
      len--;
    int n = text.length() - len;
    if (n > 0) {
      return text.substring(0, len);
    }
    return text;
  }

  /**
   * Return count symbols removed from end
   */
  public static int trimRight(StringBuilder text, CharPredicate test) {
    int len = text.length();

    while ((0 < len) && (test.test(text.charAt(len - 1))))
      len--;
    int n = text.length() - len;
    // The builder is shortened in place only when something matched; the removed count is what the
    // caller gets back.
    if (n > 0) {
      text.setLength(len);
    }
    return n;
  }

  /**
   * Return count symbols removed from end
   */
  public static int trimRight(StringBuffer text, CharPredicate test) {
    int newLen = text.length();

    while ((0 < newLen) && (test.test(text.charAt(newLen - 1))))
      newLen--;
    int n = text.length() - newLen;
    if (n > 0)
      text.setLength(newLen);
    return n;
  }

  /**
   * Return count symbols removed from end
   */
  public static int trimRight(StringBuilder text) {
    // Treats every char up to and including ' ', that is, the ASCII control chars and space, as
    // trimmable.
    return trimRight(text, c -> c <= ' ');
  }

  /**
   * Return count symbols removed from end
   */
  public static int trimRight(StringBuffer text) {
    return trimRight(text, c -> c <= ' ');
  }

  /**
   * Возвращает строку без суффикса, если таковой нашелся.
   * Если такого суффикса не нашлось, возвращает исходную строку.
   */
  public static String trimSuffix(String str, String suffix) {
    // Example: trimSuffix("file.txt", ".txt") gives "file"; an empty suffix always matches and
    // removes nothing.
    if (str.endsWith(suffix))
      return str.substring(0, str.length() - suffix.length());
    else
      return str;
  }

  /**
   * Избавляет строку от escape-символов
   */
  public static String unescape(String str) {
    return Str.unescape(str, '\\');
  }

  /**
   * Избавляет строку от escape-символов
   */
  public static String unescape(String str, char escapeChar) {
    // Each escape char is dropped and the char right after it is kept literally, so with '\\' the
    // text a\,b becomes a,b and a\\b becomes a\b. The output is never longer than the input, which
    // is why a buffer of str.length() chars is enough.
    int iEsc = str.indexOf(escapeChar);
    if (iEsc < 0)
      return str;

    char[] buffer = new char[str.length()];
    int bufferPos = 0;

    int iPrev = 0;
    while (iEsc >= 0) {
      // Копируем символы между iPrev и iEsc
      str.getChars(iPrev, iEsc, buffer, bufferPos);
      bufferPos += iEsc - iPrev;
      iPrev = iEsc + 1;

      // Starting the search at iPrev + 1 skips the char right after the escape, so an escaped
      // escape char is copied as ordinary text in the next round.
      iEsc = str.indexOf(escapeChar, iPrev + 1);
    }
    // Больше ничего не встретилось - заканчиваем
    final int strLen = str.length();
    // A trailing escape char leaves iPrev equal to strLen, so nothing remains to copy and the
    // escape char is simply dropped.
    if (iPrev < strLen) {
      str.getChars(iPrev, strLen, buffer, bufferPos);
      bufferPos += strLen - iPrev;
    }

    return new String(buffer, 0, bufferPos);
  }

  /**
   * Replaces non-overlapping matches left to right, resuming after each match: replacing "aa" in
   * "aaa" with "b" gives "ba". Without any match the same instance is returned.
   */
  public static String replaceAll(String str, String what, String with) {
    // indexOf with an empty what returns 0, so the isEmpty test below is what keeps iPrev from
    // staying at one position and the loop from never ending.
    int iNext = str.indexOf(what);
    // An empty search string finds nothing to replace.
    if (iNext < 0 || what.isEmpty())
      return str;
    int whatLen = what.length();
    final int strLen = str.length();

    int iPrev = 0;
    // The starting capacity allows for one replacement; the builder grows when there are more or
    // longer ones.
    StringBuilder sb = new StringBuilder(strLen + with.length());
    while (iNext >= 0) {
      sb.append(str, iPrev, iNext);
      sb.append(with);
      iPrev = iNext + whatLen;
      iNext = str.indexOf(what, iPrev);
    }
    if (iPrev < strLen)
      sb.append(str, iPrev, strLen);
    return sb.toString();
  }

  /**
   * Puts "\r\n" between lines, with no separator after the last one.
   */
  public static StringBuilder linesToBuilder(Enumeration<String> lines) {
    StringBuilder result = new StringBuilder();
    linesToBuilder(result, "\r\n", lines);
    return result;
  }

  public static StringBuilder linesToBuilder(Iterator<String> lines) {
    StringBuilder result = new StringBuilder();
    linesToBuilder(result, "\r\n", lines);
    return result;
  }

  public static int linesToBuilder(StringBuilder result, Iterator<String> lines) {
    return linesToBuilder(result, "\r\n", lines);
  }

  public static int linesToBuilder(StringBuilder result, String newLine, Iterator<String> lines) {
    return Str.linesToBuilder(result, newLine, En.fromIter(lines));
  }

  /// Return lines processed
  public static int linesToBuilder(StringBuilder result, String newLine, Enumeration<String> lines) {
    // Appends newLine after every line and then cuts the last one off, so ["a", "b"] gives
    // "a\r\nb" with the default separator. The count > 0 guard keeps an empty enumeration from
    // shortening text already in result.
    int count = 0;
    while (lines.hasMoreElements()) {
      String nextLine = lines.nextElement();
      result.append(nextLine);
      result.append(newLine);
      count++;
    }
    if (count > 0)
      result.setLength(result.length() - newLine.length());
    return count;
  }
}
