/*
 * Regular-expression helpers: match-by-match replacement that reports how many matches were
 * replaced, collection of one group from every match, and a shared compiled-pattern cache. The
 * cache maps a flags-plus-regex key to a weak reference, so a pattern nobody else holds can be
 * collected and is compiled again on the next request. The two-argument getPattern overloads apply
 * UNICODE_CHARACTER_CLASS and MULTILINE, so \w and similar classes are Unicode-aware and ^ and $
 * match at line breaks. The isChar helpers test single chars with Character methods.
 */
package com.e1c.core.text;

import com.e1c.base.BoxedValue;
import com.e1c.base.funcs.Function;
import com.e1c.base.text.TextSegment;
import com.e1c.core.collection.LineList;
import com.e1c.core.exception.ErrorTools;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Regexes {

    /**
     * The replacement goes through appendReplacement unquoted, so $n group references and
     * backslash escapes in it are interpreted; the return value is the number of matches.
     */
    public static int replaceAll(Pattern regex, String replacement, CharSequence input, StringBuffer output) {
        var matcher = regex.matcher(input);
        int count = 0;
        while (matcher.find()) {
            ++count;
            matcher.appendReplacement(output, replacement);
        }
        matcher.appendTail(output);
        return count;
    }

    public static String replaceAll(Pattern regex, CharSequence input, Function<TextSegment, String> replacement) {
        var sb = new StringBuffer(input.length());
        replaceAll(regex, input, sb, replacement);
        return sb.toString();
    }

    public static int replaceAll(Pattern regex, CharSequence input, StringBuffer output, Function<TextSegment, String> replacement) {
        var matcher = regex.matcher(input);
        int count = 0;
        while (matcher.find()) {
            ++count;
            // The segment covers the match by start and length within the whole input, so the
            // callback can look at text around it.
            TextSegment segment = new TextSegment(matcher.start(), matcher.end() - matcher.start(), input);
            String rep;
            try {
                rep = replacement.apply(segment);
            } catch (Exception ex) {
                // Exceptions thrown by the callback stop the replacement; output then holds only
                // what was appended up to the previous match.
                throw ErrorTools.smartWrap(ex);
            }
            // The callback's text is quoted, so a $ or \ in what it returns is inserted literally.
            matcher.appendReplacement(output, Matcher.quoteReplacement(rep));
        }
        matcher.appendTail(output);
        return count;
    }

    public static LineList<String> collectAllMatches(Matcher matcher, int group) {
        LineList<String> list = new LineList<>();
        while (matcher.find()) {
            // Matcher.group gives null for a group that took no part in a match, so the list can
            // hold nulls; group 0 is the whole match.
            list.add(matcher.group(group));
        }
        return list;
    }

    public static LineList<String> collectAllMatches(String text, Pattern pattern) {
        return collectAllMatches(text, pattern, 0);
    }

    public static LineList<String> collectAllMatches(String text, Pattern pattern, int group) {
        return collectAllMatches(pattern.matcher(text), group);
    }

    /**
     * Public and shared by every caller of the one-argument getPattern; nothing in this class
     * removes keys, so keys stay after their patterns are collected.
     */
    public static ConcurrentMap<String, WeakReference<Pattern>> regexCache = new ConcurrentHashMap<>();
    
    public static Pattern getPattern(String regex) {
        return getPattern(regexCache, regex, Pattern.UNICODE_CHARACTER_CLASS|Pattern.MULTILINE);
    }
    
    public static Pattern getPattern(ConcurrentMap<String, WeakReference<Pattern>> regexes, String regex) {
        return getPattern(regexes, regex, Pattern.UNICODE_CHARACTER_CLASS|Pattern.MULTILINE);
    }
    
    /**
     * compute runs atomically per key, so concurrent callers share one pattern. The cache key joins
     * the flags and the regex text, so the same regex with other flags gets its own entry.
     */
    public static Pattern getPattern(ConcurrentMap<String, WeakReference<Pattern>> regexes, String regex, int /*PatternFlags*/ regexFlags) {
        // The lambda cannot assign a captured local, so the box carries the pattern out of
        // compute.
        BoxedValue<Pattern> pattern = BoxedValue.of(null);
        // With the default flags (UNICODE_CHARACTER_CLASS 256 plus MULTILINE 8), the key for "\d+"
        // is "264/\d+".
        regexes.compute(regexFlags + "/" + regex, (k,v) -> {
            // The pattern is held in the local p, then in pattern.value, so the result is strongly
            // held and cannot be cleared in between.
            var p = (v == null) ? null : v.get();
            // Also true when the weak reference exists but its pattern was collected; the regex is
            // then compiled again and a new reference replaces the old one.
            if (p == null) {
                p = Pattern.compile(regex, regexFlags);
                v = new WeakReference<>(p);
            }
            pattern.value = p;
            // Returning the same reference leaves the entry unchanged; returning the new one
            // stores it.
            return v;
        });
        return pattern.value;
    }
    public static boolean isChar_w(char c) {
        // Letter, digit or underscore by Character rules; isChar_W is its exact negation.
        return Character.isLetterOrDigit(c) || c == '_';
    }

    public static boolean isChar_W(char c) {
        return !Character.isLetterOrDigit(c) && c != '_';
    }

    public static boolean isChar_pLu(char c) {
        // Requires both a letter and an uppercase char, so uppercase non-letters do not count.
        return Character.isLetter(c) && Character.isUpperCase(c);
    }

    public static boolean isChar_pLl(char c) {
        return Character.isLetter(c) && Character.isLowerCase(c);
    }

}
