package com.e1c.core.tests;

import com.e1c.core.Lazy;
import com.e1c.core.text.Regexes;

import java.util.regex.Pattern;

public class TestXml {
  
  /**
   * Matches any <? ... ?> block, including processing instructions other than the prolog, with the
   * white space after it.
   */
  public static Lazy<Pattern> xmlPrologRegex = new Lazy<>(() -> Pattern.compile("\\<\\?[^?]*\\?\\>\\s*"));
  
  /**
   * The lookarounds keep the brackets themselves; only the whitespace between '>' and '<' is
   * removed.
   */
  public static Lazy<Pattern> xmlIgnorableSpacesRegex = new Lazy<>(() -> Pattern.compile("(?<=\\>)(\\s+)(?=\\<)"));
  
  /**
   * Any newline run and the surrounding whitespace collapse into the first newline, captured as
   * $1.
   */
  public static Lazy<Pattern> xmlNewLineRegex = new Lazy<>(() -> Pattern.compile("\\s*(\\r?\\n)[\\r\\n\\s]*"));
  
  public static Lazy<Pattern> xmlDoubleSpacesRegex = new Lazy<>(() -> Pattern.compile("\\s\\s+"));
  
  /**
   * Group 2 is repeated as \2, so only an element closed by the same name, like <a x="1"></a>, is
   * collapsed.
   */
  public static Lazy<Pattern> xmlEmptyTagLongEndingRegex = new Lazy<>(() -> Pattern.compile("(\\<)([a-zA-Z_]+[0-9]*[a-zA-Z_]*[0-9]*[a-zA-Z_]*)([^>]*?)(\\>\\<\\/\\2\\>)"));
  
  public static Lazy<Pattern> xmlEmptyTagShortEndingRegex = new Lazy<>(() -> Pattern.compile("\\s*\\/\\>"));
  
  public static Lazy<Pattern> xmlSimpleOpenTag = new Lazy<>(() -> Pattern.compile("(\\<)([a-zA-Z]+)(\\s*\\>)"));
  
  /**
   * Предназначен для приведения XML-документов к одному общему виду, чтобы их можно было сравнить на основную структуру и
   * значения тегов. Производит удаление из текста Xml следующих несущественных элементов:
   * <ul>
   * <li>удаление пролога</li>
   * <li>удаление "пустых" переводов строк</li>
   * <li>удаление пробельных символов между тегами</li>
   * <li>замена двойных пробелов на один</li>
   * <li>удаление двойных переводов строк после тегов</li>
   * <li>сведение пустых тегов к нотации {@code tag/}</li>
   * <li>стандартизация максимально простых тегов до формы <tag></li>
   * </ul>
   */
  public static String clearXmlToCompare(String xml) {
    // The two buffers take turns as source and target; each target is cleared before reuse. The
    // step order matters: spaces are collapsed before empty tags are shortened, so "<a ></a>" ends
    // up as "<a />" and then "<a/>".
    StringBuffer left = new StringBuffer(xml.length());
    Regexes.replaceAll(xmlPrologRegex.get(), "", xml, left);
    StringBuffer right = new StringBuffer(left.length());
    Regexes.replaceAll(xmlIgnorableSpacesRegex.get(), "", left, right);
    left.setLength(0);
    Regexes.replaceAll(xmlNewLineRegex.get(), "$1", right, left);
    right.setLength(0);
    Regexes.replaceAll(xmlDoubleSpacesRegex.get(), " ", left, right);
    left.setLength(0);
    Regexes.replaceAll(xmlEmptyTagLongEndingRegex.get(), "$1$2$3/>", right, left);
    right.setLength(0);
    Regexes.replaceAll(xmlEmptyTagShortEndingRegex.get(), "/>", left, right);
    left.setLength(0);
    Regexes.replaceAll(xmlSimpleOpenTag.get(), "$1$2>", right, left);
    return left.toString();
  }
}
