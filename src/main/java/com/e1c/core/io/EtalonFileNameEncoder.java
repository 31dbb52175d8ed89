package com.e1c.core.io;

import com.e1c.base.exception.IllegalFormatException;
import com.e1c.core.math.Nums;
import com.e1c.meta.Stateless;

/**
 * Преобразует имя файла в безопасное для сохранения файла.
 * Английские буквы, цифры и '.', '-', '_' не изменяются.
 * Другие символы заменяются кодами символов по основанию 36 в квадратных скобках.
 */
@Stateless
public class EtalonFileNameEncoder extends FileNameEncoderAbstract {
  /**
   * Default number of base-36 digits per encoded char; the encoder and decoder both begin each
   * bracket with it.
   */
  public static final int DefaultCharSize = 2;
  @Override
  public String encodeName(String fileName) {
    return encode(fileName);
  }
  @Override
  public String decodeName(String fileName) throws IllegalFormatException {
    StringBuilder sb = new StringBuilder(fileName.length());
    if (-1 == decodeName(sb, fileName)) {
      throw new IllegalFormatException("Can not decode the name: " + fileName);
    }
    return sb.toString();
  }
  /**
   * Digit chars we use with radix 36.
   */
  protected static final char[] Digits =
      { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
        'a', 'b', 'c', 'd', 'e', 'f', 'g',
        'h', 'i', 'j', 'k', 'l', 'm', 'n',
        'o', 'p', 'q', 'r', 's', 't', 'u',
        'v', 'w', 'x', 'y', 'z' };
  /**
   * Возвращает значение цифры по основанию 36.
   * @param c Цифра.
   * @return Значение или -1, если это не цифра.
   */
  public static int digitsIndex(char c) {
    if ('0' <= c && c <= '9') { return c - '0'; }
    if ('a' <= c && c <= 'z') { return c - 'a' + 10; }
    return -1;
  }
  /**
   * Проверяет, допустим ли символ без кодирования.
   * @param c символ.
   * @return Это разрешено?
   */
  public static boolean isEtalonChar(char c) {
    // Only ASCII letters, digits and '.', '-', '_' pass through; the decoder accepts the same set
    // outside brackets.
    return (('0' <= c && c <= '9') || ('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z')
         || '.' == c || '-' == c || '_' == c);
  }
  /**
   * Кодирует имя файла.
   * @param fileName Имя файла.
   * @return Закодированное имя.
   */
  public String encode(String fileName) {
    // Roughly twice the name length plus room for brackets; the builder grows if more is needed.
    StringBuilder sb = new StringBuilder(fileName.length() * 2 + 4);
    encode(sb, fileName);
    return sb.toString();
  }
  /**
   * Кодирует имя файла в указанный буфер.
   * @param out      Буфер результата.
   * @param fileName Имя файла.
   * @return Количество добавленных символов.
   */
  public int encode(StringBuilder out,
                    String fileName) {
    int oldOutLen = out.length();
    final int len = fileName.length();
    boolean open = false;
    char[] buf = new char[32];
    //// previous encoded length
    int prevEncLen = DefaultCharSize;
    for (int i = 0; i < len; i++) {
      char c = fileName.charAt(i);
      if (isEtalonChar(c)) {
        if (open) {
          out.append(']');
          open = false;
        }
        out.append(c);
      } else {
        //// we open or add digit to last open morph
        int encLen = encodeInt(c, buf);
        if (!open) {
          out.append('[');
          open = true;
          prevEncLen = DefaultCharSize;
        }
        //// Change length of the morph notation
        int encLenDelta = encLen - prevEncLen;
        if (encLenDelta != 0) {
          if (encLenDelta > 0) { appendChars(out, '+', encLenDelta);
          } else { appendChars(out, '-', -encLenDelta); }
          prevEncLen = encLen;
        }
        //// Adding digits
        out.append(buf, buf.length - encLen, encLen);
      }
    }
    if (open) { out.append(']'); }
    return out.length() - oldOutLen;
  }

  /**
   * Кодирует целое число цифрами по основанию 36 в конец буфера.
   * @param num Номер.
   * @param buf Буфер, достаточный для положительных/отрицательных номеров.
   * @return Количество записанных символов.
   */
  public static int encodeInt(int num, char[] buf) {
    return Nums.encodeInt(num, buf, '-', Digits, Digits.length);
  }

  /**
   * Декодирует целое число из указанного массива.
   * @param buf Цифры по основанию 36.
   * @param len Количество цифр.
   * @return Число.
   */
  public static int decodeInt(char[] buf, int len) {
    return Nums.decodeInt(buf, 0, len, Digits.length, '-', c -> digitsIndex(c));
  }

  /**
   * Декодирует закодированное имя файла.
   * @param out      Буфер результата.
   * @param fileName Закодированное имя.
   * @return Количество добавленных символов или -1 при ошибке формата.
   */
  public int decodeName(StringBuilder out,
                         String fileName) {
    int oldOutLen = out.length();
    final int len = fileName.length();
    boolean open = false;
    //// количество прочитанных цифр текущего символа
    int readLen = 0;
    int encLen = DefaultCharSize;
    // Four slots limit a code to 1..4 digits; '+' past 4 or '-' below 1 is a format error.
    char[] buf = new char[4];
    for (int i = 0; i < len; i++) {
      char c = fileName.charAt(i);
      switch (c) {
        case '+':
          if (open) {
            // Length changes are allowed only between chars, never among the digits of one char.
            if (encLen < buf.length && readLen == 0) {
              encLen++;
              break;
            }
            // On any error, output added by this call is removed so the buffer returns to its
            // length before the call.
            out.setLength(oldOutLen);
            return -1;
          }
          //// outside brackets: handled as an ordinary char
        case '-':
          if (open) {
            if (encLen > 1 && readLen == 0) {
              encLen--;
              break;
            }
            out.setLength(oldOutLen);
            return -1;
          }
          //// outside brackets: handled as an ordinary char
        default:
          if (open) {
            buf[readLen++] = c;
            //// все цифры символа прочитаны - декодируем
            if (readLen == encLen) {
              try {
                // Decoded values are cast to char, keeping only the low 16 bits.
                out.append((char) decodeInt(buf, readLen));
                readLen = 0;
              } catch (NumberFormatException e) {
                out.setLength(oldOutLen);
                return -1;
              }
            }
          } else {
            if (isEtalonChar(c)) {
              out.append(c);
            } else {
              out.setLength(oldOutLen);
              return -1;
            }
          }
          break;
        case '[':
          if (!open) {
            open = true;
            encLen = DefaultCharSize;
          } else {
            out.setLength(oldOutLen);
            return -1;
          }
          break;
        case ']':
          // A ']' after an incomplete char code is rejected.
          if (open && readLen == 0) {
            open = false;
          } else {
            out.setLength(oldOutLen);
            return -1;
          }
          break;
      }
    }
    if (open) { //// unclosed bracket
      out.setLength(oldOutLen);
      return -1;
    }
    return out.length() - oldOutLen;
  }
  /**
   * Добавляет указанный символ к буферу в виде нескольких экземпляров.
   * @param out    Где добавить.
   * @param ch    Символ.
   * @param count Количество символов.
   */
  public static void appendChars(StringBuilder out,
                                  char ch, int count) {
    for (int i = 0; i < count; i++) { out.append(ch); }
  }
}
