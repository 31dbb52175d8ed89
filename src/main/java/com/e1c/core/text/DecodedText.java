package com.e1c.core.text;

import com.e1c.base.BytesSegment;
import com.e1c.base.io.BaseReader;
import com.e1c.base.text.CharArrayTest;
import com.e1c.core.exception.ErrorTools;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

/**
 * Результат успешной (определенной) операции декодирования массива байтов.
 */
public class DecodedText {

  /**
   * Буфер декодированных символов.
   */
  public char[] decodedBuffer;

  /**
   * Количество декодированных символов в <code>decodedBuffer</code>.
   */
  public int decodedLength;


  /**
   * Массив байтов, подвергающийся декодированию.
   */
  public byte[] encodedBytes;

  /**
   * Смещение начала успешно декодированных байтов в encodedBytes.
   */
  public int encodedOffset;

  /**
   * Количество байтов в encodedBytes обрабатанных
   * успешно.
   */
  public int encodedLength;


  public boolean isEmpty() {
    return decodedLength == 0;
  }

  @Override
  public String toString() {
    // A leading BOM char is dropped from the string but still counted in decodedLength.
    if (decodedLength > 0 && isBom(decodedBuffer[0]))
      return new String(decodedBuffer, 1, decodedLength - 1);
    else
      return new String(decodedBuffer, 0, decodedLength);
  }

  public static boolean isBom(char c) {
    switch (c) {
    // Both byte orders count, so a BOM read with the wrong endianness is still skipped.
    case 0xFEFF:
      /*
       * Big Endian
       */
    case 0xFFFE:
      /*
       * Little Endian
       */
      return true;
    }
    return false;
  }

  /**
   * Skips charsOffset chars, then appends up to countChars chars to out. A partial trailing
   * sequence is not returned to the caller here.
   */
  public static StringBuilder readText(
      InputStream is,
      StringBuilder out,
      int charsOffset,
      int countChars,
      CharsetDecoder decoder) {

    byte[] buffer = new byte[2048];
    DecodedText.readText(
        (b, o, l) -> is.read(b, o, l),
        out, charsOffset, countChars,
        decoder, buffer);
    return out;
  }

  public static int readText(
      BaseReader is,
      StringBuilder out,
      int charsOffset,
      int countChars,
      CharsetDecoder decoder,
      byte[] buffer) {

    /**
     * разбираемая порция
     */
    int bufOffset = 0;
    // Read sizes are capped at chars times the maximum bytes per char, so the stream is not read
    // past what is needed. UTF-8 gives 3.
    int bytesPerChar = Math.round(decoder.charset().newEncoder().maxBytesPerChar());

    // Skip phase. It reads and decodes while charsOffset chars are still left to skip.
    for (; charsOffset > 0;) {
      /*
       * пропускаем в разбираемой порции несчитанные
       * символы.
       */
      int bufLength = (buffer.length - bufOffset);
      /*
       * читать больше чем bytesPerChar*<количество пропущенных
       * символов> байтов не нужно.
       */
      bufLength = Math.min(bufLength, charsOffset * bytesPerChar);

      int nRead = 0;
      try {
        nRead = is.read(buffer, bufOffset, bufLength);

      } catch (IOException e) {
        throw ErrorTools.smartWrap(e);
      }
      if (nRead <= 0) {
        // At end of stream the leftover byte count is returned and nothing is appended.
        return bufOffset;
      }
      bufLength = nRead + bufOffset;

      DecodedText text = tryDecode(buffer, 0, bufLength, decoder);
      int decodedOffset = Math.min(text.decodedLength, charsOffset);
      charsOffset -= decodedOffset;
      int copyLen = (text.decodedLength - decodedOffset);
      // Undecoded trailing bytes, such as a split multi-byte char, are moved to the front and
      // joined with the next read.
      // A decode that starts after skipped leading bytes ends at encodedOffset + encodedLength.
      int encodedEnd = text.encodedOffset + text.encodedLength;
      if (encodedEnd < bufLength) {

        bufOffset = bufLength - encodedEnd;
        System.arraycopy(buffer, encodedEnd, buffer, 0, bufOffset);
      } else
        bufOffset = 0;

      // Chars past the skipped part in this chunk start the output; the break hands over to the
      // reading loop.
      if (copyLen > 0) {

        copyLen = Math.min(countChars, copyLen);
        out.append(text.decodedBuffer, decodedOffset, copyLen);
        countChars -= copyLen;
        break;
      }
    }

    // Read phase. Any remainder in the buffer is kept at bufOffset.
    for (; countChars > 0;) {
      /*
       * дочитываем в разбираемую порцию нужные
       * символы.
       */
      int bufLength = (buffer.length - bufOffset);
      /*
       * читать больше чем bytesPerChar*<количество нужных
       * символов> байтов не нужно.
       */
      bufLength = Math.min(bufLength, countChars * bytesPerChar);

      int nRead = 0;
      try {
        nRead = is.read(buffer, bufOffset, bufLength);

      } catch (IOException e) {
        throw ErrorTools.smartWrap(e);
      }
      if (nRead <= 0)
        break;

      bufLength = nRead + bufOffset;

      DecodedText text = tryDecode(buffer, 0, bufLength, decoder);
      int len = Math.min(countChars, text.decodedLength);
      out.append(text.decodedBuffer, 0, len);

      countChars -= len;
      // A decode that starts after skipped leading bytes ends at encodedOffset + encodedLength.
      int encodedEnd = text.encodedOffset + text.encodedLength;
      if (encodedEnd < bufLength) {

        bufOffset = bufLength - encodedEnd;
        System.arraycopy(buffer, encodedEnd, buffer, 0, bufOffset);
      } else
        bufOffset = 0;

      if (countChars == 0)
        break;
    }

    // Returns how many unconsumed bytes remain at the start of buffer.
    return bufOffset;
  }

  /**
   * Пытается декодировать сегмент байтов.
   * Кодировка либо идентифицируется верно, либо не идентифицируется вообще.
   * <p>
   * Алгоритм следующий:
   * <p>
   * <ol>
   * <li>Сперва пытаемся распознать текст как есть</li>
   * <li>Потом пытаемся смещать начало разбора назад на размер BOM</li>
   * <li>и после, пытаемся смещать начало разбора вперед на размер BOM</li>
   * </ol>
   * <p>
   * После того как доступные варианты завершаются - результат возвращается.
   * <p>
   * Для понимания работы метода важно знать: <code>encodedOffset</code> и <code>encodedLength</code> должны описывать
   * корректно разобранный текст. В
   * случае если это не так, то результат в <code>decodedLength</code> может быть неверным. В таком случае необходимо
   * удостовериться в осмысленности <code>decodedBuffer</code>.
   * <p>
   *
   * @param decoder
   *          декодер байтов
   * @param segment
   *          сегмент данных
   * @return успешно определенная часть данных
   */
  public static DecodedText tryDecode(CharsetDecoder decoder, BytesSegment segment) {
    return tryDecode(segment.array, segment.offset, segment.length, decoder, null);
  }

  /**
   * Пытается декодировать сегмент байтов.
   * Кодировка либо идентифицируется верно, либо не идентифицируется вообще.
   * <p>
   * Алгоритм следующий:
   * <p>
   * <ol>
   * <li>Сперва пытаемся распознать текст как есть</li>
   * <li>Потом пытаемся смещать начало разбора назад на размер BOM</li>
   * <li>и после, пытаемся смещать начало разбора вперед на размер BOM</li>
   * </ol>
   * <p>
   * После того как доступные варианты завершаются - результат возвращается.
   * <p>
   * Для понимания работы метода важно знать: <code>encodedOffset</code> и <code>encodedLength</code> должны описывать
   * корректно разобранный текст. В
   * случае если это не так, то результат в <code>decodedLength</code> может быть неверным. В таком случае необходимо
   * удостовериться в осмысленности <code>decodedBuffer</code>.
   * <p>
   *
   * @param bytes
   *          массив байтов
   * @param offset
   *          смещение начала разбираемых данных
   * @param length
   *          размер разбираемых данных
   * @param decoder
   *          декодер байтов
   * @return успешно определенная часть данных
   */
  public static DecodedText tryDecode(byte[] bytes, int offset,
      int length, CharsetDecoder decoder) {
    return tryDecode(bytes, offset, length, decoder, null);
  }

  /**
   * Пытается декодировать сегмент байтов.
   * Кодировка либо идентифицируется верно, либо не идентифицируется вообще.
   * <p>
   * Алгоритм следующий:
   * <p>
   * <ol>
   * <li>Сперва пытаемся распознать текст как есть</li>
   * <li>Потом пытаемся смещать начало разбора назад на размер BOM</li>
   * <li>и после, пытаемся смещать начало разбора вперед на размер BOM</li>
   * </ol>
   * <p>
   * После того как доступные варианты завершаются - результат возвращается.
   * <p>
   * Для понимания работы метода важно знать: <code>encodedOffset</code> и <code>encodedLength</code> должны описывать
   * корректно разобранный текст. В
   * случае если это не так, то результат в <code>decodedLength</code> может быть неверным. В таком случае необходимо
   * удостовериться в осмысленности <code>decodedBuffer</code>.
   * <p>
   *
   * @param bytes
   *          массив байтов
   * @param offset
   *          смещение начала разбираемых данных
   * @param length
   *          размер разбираемых данных
   * @param decoder
   *          декодер байтов
   * @param isTextOk
   *          тест того, что разбираемый сегмент текста является корректыым текстом.
   * @return успешно определенная часть данных
   */
  public static DecodedText tryDecode(byte[] bytes, int offset,
      int length, CharsetDecoder decoder, CharArrayTest isTextOk) {
    // The +1 keeps the array non-empty even when length is 0.
    char[] chars = new char[(int) (length * decoder.maxCharsPerByte()) + 1];
    DecodedText results = new DecodedText();
    results.decodedBuffer = chars;
    results.decodedLength = 0;
    results.encodedBytes = bytes;
    results.encodedOffset = offset;
    results.encodedLength = 0;

    if (chars.length == 0) {
      return results;
    }

    int bytesPerChar = 0;
    boolean endOfInput = false;
    /*
     * распознание целиком есть маловероятная идентификация для
     * небольших фрагментов текста. Для средних и больших фрагментов
     * она имеет приемлемую вероятность успеха для любой кодировки.
     */
    if (length <= 4) {
      CharsetEncoder encoder = decoder.charset().newEncoder();
      bytesPerChar = Math.round(encoder.maxBytesPerChar());
      if (length < bytesPerChar) {
        endOfInput = true;
      }
    }
    decoder.reset();
    ByteBuffer byteBuf = ByteBuffer.wrap(bytes, offset, length);
    CharBuffer charBuf = CharBuffer.wrap(chars);
    // On success, encodedLength may be shorter than length when a trailing incomplete char is left
    // undecoded.
    CoderResult coderResult = decoder.decode(
        byteBuf, charBuf, endOfInput);

    boolean ok = !coderResult.isError();
    if (ok && isTextOk != null)
      ok = isTextOk.test(charBuf.array(), 0, charBuf.position());
    if (ok) {

      results.decodedLength = charBuf.position();
      results.encodedLength = byteBuf.position() - offset;
      return results;
    }

    if (bytesPerChar == 0) {

      CharsetEncoder encoder = decoder.charset().newEncoder();
      bytesPerChar = Math.round(encoder.maxBytesPerChar());
    }

    final int INTERNAL_MIN_BOM_SIZE = 2;
    /*
     * пробуем сдвигать начало разбора назад.
     */
    int bomSize = Math.min(Math.max(INTERNAL_MIN_BOM_SIZE, bytesPerChar), offset);
    int newOffset = offset;
    int newLength = length;
    while (bomSize > 0) {
      bomSize--;
      newOffset--;
      newLength++;
      if (newOffset < 0) {
        return results;
      }

      decoder.reset();
      byteBuf = ByteBuffer.wrap(bytes, newOffset, newLength);
      charBuf = CharBuffer.wrap(chars);
      coderResult = decoder.decode(
          byteBuf, charBuf, false);
      ok = !coderResult.isError();
      if (ok && isTextOk != null)
        ok = isTextOk.test(charBuf.array(), 0, charBuf.position());
      if (ok) {

        results.decodedLength = charBuf.position();
        results.encodedOffset = newOffset;
        results.encodedLength = byteBuf.position() - newOffset;
        return results;
      }
    }

    /*
     * пробуем сдвигать начало разбора вперед.
     */
    bomSize = Math.min(Math.max(INTERNAL_MIN_BOM_SIZE, bytesPerChar), length);
    newOffset = offset;
    newLength = length;
    while (bomSize > 0) {
      bomSize--;
      newOffset++;
      if (--newLength <= 0) {
        return results;
      }

      decoder.reset();
      byteBuf = ByteBuffer.wrap(bytes, newOffset, newLength);
      charBuf = CharBuffer.wrap(chars);
      coderResult = decoder.decode(
          byteBuf, charBuf, false);
      ok = !coderResult.isError();
      if (ok && isTextOk != null)
        ok = isTextOk.test(charBuf.array(), 0, charBuf.position());
      if (ok) {

        results.decodedLength = charBuf.position();
        results.encodedOffset = newOffset;
        results.encodedLength = byteBuf.position() - newOffset;
        return results;
      }
    }

    // When every try fails, decodedLength and encodedLength stay 0.
    return results;
  }

}
