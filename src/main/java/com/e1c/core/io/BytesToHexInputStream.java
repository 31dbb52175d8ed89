package com.e1c.core.io;

import com.e1c.core.text.Str;

import java.io.IOException;
import java.io.InputStream;

/**
 * A logical wrapper that allows to convert an input byte stream in hex.
 */
public class BytesToHexInputStream extends InputStream {
  /**
   * Внутренний поток ввода байтов, которые преобразуются в шестнадцатеричные цифры.
   */
  protected InputStream byteStream;
  /**
   * Отложенный символ (вторая шестнадцатеричная цифра из двух) или -1.
   */
  protected int prev;
  /**
   * Параметризованный конструктор. читает поток из указанного потока байтов и выполняет конвертацию.
   * @param byteStream Поток байтов, который следует преобразовать.
   */
  public BytesToHexInputStream(InputStream byteStream) {
    if (null == byteStream) { throw new NullPointerException(); }
    this.byteStream = byteStream;
    this.prev = -1;
  }
  /**
   * Читает очередную шестнадцатеричную цифру: сначала старшую, затем младшую.
   * @return Код символа цифры или -1 в конце потока.
   * @throws IOException Ошибка чтения внутреннего потока.
   */
  @Override
  public int read() throws IOException {
    // The pending low digit goes out before the next byte is read, so each byte gives two chars,
    // high digit first.
    if (this.prev != -1) {
      int ch = this.prev;
      this.prev = -1;
      return ch;
    }
    int byteVal = this.byteStream.read();
    if (byteVal == -1) { return -1; }
    int low = byteVal & 0x0F;
    // Example: byte 0x3C gives high 3 and low 12, so "3" is returned now and the digit for 12
    // next.
    int high = (byteVal & 0xF0) >> 4;
    this.prev = Str.intToHex(low);
    return Str.intToHex(high);
  }
}
