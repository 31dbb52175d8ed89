package com.e1c.core.io;

import com.e1c.base.BytesSegment;
import com.e1c.base.exception.EndOfFileException;
import com.e1c.core.concurrent.ThreadLocalBuffers;
import com.e1c.core.exception.ErrorTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;

/**
 * Расширение ByteArrayOutputStream
 * с некоторыми дополнительными функциональными возможностями.
 */
public class ByteArrayOutputStreamEx extends ByteArrayOutputStream {
  /**
   * Initializes a new instance. Size is 32 bytes.
   */
  public ByteArrayOutputStreamEx() {
    // 32 bytes is the initial capacity; the buffer grows as data is written.
    this(32);
  }
  /**
   * Инициализирует новый экземпляр указанной емкостью буфера в байтах.
   * @param size Размер.
   */
  public ByteArrayOutputStreamEx(int size) {
    super(size);
  }
  /**
   * Читает данные из источника и записывает в данный поток.
   * @param in       Откуда читать.
   * @param bytesCount Сколько читать.
   */
  public void write(DataInput in,
                    int bytesCount) throws EndOfFileException {
    // Shared per-thread scratch buffer; input is copied in chunks of at most its length.
    byte[] temp = ThreadLocalBuffers.Bytes2048.buffer.get();
    while (bytesCount > 0) {
      int len = Math.min(bytesCount, temp.length);
      // readFully either reads len bytes or throws, so a short source ends in an exception rather
      // than a partial write.
      try { in.readFully(temp, 0, len); } catch (IOException e) {
        throw ErrorTools.smartWrap(e);
      }
      this.write(temp, 0, len);
      bytesCount -= len;
    }
  }
  /**
   * Читает данные из указанного потока и записывает в данный поток.
   * @param in       Откуда читать.
   * @param bytesCount Сколько читать.
   * @return размер записи.
   */
  public int write(InputStream in,
                   int bytesCount) {
    byte[] temp = ThreadLocalBuffers.Bytes2048.buffer.get();
    int result = 0;
    while (bytesCount > 0) {
      int len = Math.min(bytesCount, temp.length);
      // read may return fewer bytes than asked, so the loop continues until bytesCount is
      // satisfied or the stream ends.
      try { len = in.read(temp, 0, len); } catch (IOException e) {
        throw ErrorTools.smartWrap(e);
      }
      if (len > 0) {
        this.write(temp, 0, len);
        bytesCount -= len;
        result += len;
      } else if (len < 0) { break; }
    }
    return result;
  }
  /**
   * Записывает накопленные данные в указанный вывод, не изменяя данный поток.
   * @param out Куда писать.
   * @return Количество записанных байтов.
   */
  public int rewriteTo(DataOutput out) {
    try {
      // Writes only the first count bytes; the stream's contents and position stay unchanged.
      out.write(this.buf, 0, this.count);
    } catch (IOException e) {
      throw ErrorTools.smartWrap(e);
    }
    return this.count;
  }
  /**
   * Отсоединяет накопленные данные в виде сегмента и очищает поток.
   */
  public final BytesSegment detach() {
    BytesSegment result = this.getSegment();
    // A new empty array keeps the detached segment's array from being reused or overwritten by
    // later writes.
    this.buf = new byte[0];
    this.count = 0;
    return result;
  }
  /**
   * Возвращает байт, расположенный в заданном смещении в буфер.
   * @param i Смещение байта.
   * @return Байт.
   */
  public final byte getByte(int i) {
    return this.buf[i];
  }
  /**
   * Возвращает базовый буфер для записи в это время.
   * @return Базовый буфер потока.
   */
  public final byte[] getBuffer() {
    return this.buf;
  }
  /**
   * Создает поток ввода по накопленным данным.
   * @return Поток ввода.
   */
  public ByteArrayInputStream newInputStream() {
    return new ByteArrayInputStream(this.buf, 0, this.count);
  }
  /**
   * Очищаем, без сброса массива.
   */
  @Override
  public final void reset() {
    // Keeps the array, so data in getBuffer() stays until overwritten.
    this.count = 0;
  }
  /**
   * Текущий размер буфера.
   * @return Текущий размер буфера.
   */
  public final int capacity() {
    return this.buf.length;
  }
  /**
   * Устанавливает позицию текущего поля (внутри базового буфера).
   * @param p Новая позиция.
   */
  public final void seek(int p) {
    if (p < 0) { throw new IllegalArgumentException("New position can not be less than zero."); }
    // Moving within the array, even past count, just sets count; any old bytes between the
    // previous end and p become part of the data.
    if (p <= this.buf.length) {
      this.count = p;
      return;
    }
    this.count = this.buf.length;
    // Beyond the capacity the stream is padded with zero bytes, growing the array, until count
    // reaches p.
    while (this.count < p) { this.write(0); }
  }
  /**
   * Возвращает дескриптор базового массива байтов.
   * @return Сегмент с накопленными данными.
   */
  public final BytesSegment getSegment() {
    // Shares the internal array without copying; later writes or seek can change what the segment
    // sees.
    return new BytesSegment(this.buf, 0, this.size());
  }
}
