package com.e1c.core.io;

import com.e1c.core.MayClose;
import com.e1c.core.collection.En;
import com.e1c.core.collection.LineList;
import com.e1c.core.exception.ErrorTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Objects;

/**
 * Объединяет несколько источников (входных потоков) в один,
 * читая их последовательно.
 */
public class CombinedInputStream extends InputStream {
  /**
   * Массив самих потоков входных данных.
   */
  protected InputStream[] streams;
  /**
   * Индекс следующего потока в массиве.
   */
  protected int iNext = 0;
  /**
   * Поток, читаемый в настоящее время.
   */
  protected InputStream current;

  /**
   * Конструктор. Объединяет переданные потоки ввода в один.
   * @param streams Потоки, которые нужно объединить.
   */
  public CombinedInputStream(InputStream... streams) {
    this.streams = Objects.requireNonNull(streams);
    if (this.streams.length == 0) {
      this.iNext = 0;
      // An empty stream stands in so that read() returns -1 without null checks.
      this.current = new ByteArrayInputStream(new byte[0]);
    } else {
      this.current = streams[0];
      this.iNext = 1;
    }
  }
  /**
   * Читает байт из текущего потока, переходя к следующему по его исчерпании.
   * @return Байт или -1, если все потоки исчерпаны.
   * @throws IOException Ошибка чтения.
   */
  @Override
  public int read() throws IOException {
    while (true) {
      int b = this.current.read();
      if (b != -1) { return b; }
      if (this.iNext >= this.streams.length) { return -1; }
      this.current = this.streams[this.iNext++];
    }
  }
  /**
   * Читает данные из последовательности потоков.
   * @param b   массив байтов
   * @param off смещение в массиве
   * @param len сколько читать
   * @return Количество прочитанных байтов или -1, если все потоки исчерпаны.
   * @throws IOException Ошибка чтения.
   */
  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    int result = 0;
    while (len > 0) {
      int nr = this.current.read(b, off, len);
      // Returns after any data is read, so one call never combines bytes from two streams.
      if (nr == len) { return result + nr; }
      //// partial read: the current stream is not exhausted yet
      if (nr > 0) { return result + nr; }
      if (this.iNext >= this.streams.length) {
        // -1 only when nothing was read in this call; otherwise the count read so far is returned.
        if (nr < 0) { return result == 0 ? -1 : result; }
        return result + nr;
      }
      // A zero or negative result means the current stream gave nothing, so the call moves on to
      // the next stream with the offset unchanged.
      if (nr < 0) { nr = 0; }
      this.current = this.streams[this.iNext++];
      result += nr;
      len -= nr;
      off += nr;
    }
    return result;
  }
  /**
   * Закрывает все объединенные потоки.
   */
  @Override
  public void close() throws IOException {
    InputStream[] needToClose = this.streams;
    // Fields are cleared before closing, so later reads return -1 and a second close() closes
    // nothing.
    this.streams = new InputStream[0];
    this.iNext = 0;
    this.current = new ByteArrayInputStream(new byte[0]);
    List<Exception> errors = new LineList<>();
    MayClose.closeAll(errors, En.fromArray(needToClose));
    if (errors.size() > 0) {
      Exception first = errors.get(0);
      if (first instanceof IOException) {
        // If the first failure is an IOException, the other failures are grouped onto it.
        throw (IOException) ErrorTools.groupToFirst(errors);
      }
      throw ErrorTools.addSuppressedTo(new IOException("Closing few streams failed."), errors);
    }
  }
}
