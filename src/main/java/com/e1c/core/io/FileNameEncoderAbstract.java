package com.e1c.core.io;

import com.e1c.base.exception.IllegalFormatException;
import com.e1c.base.io.IFileNameEncoder;
import com.e1c.meta.Stateless;

import java.util.function.Function;

/**
 * Кодировщик имен файлов без деталей кодирования имени.
 * Разбирает путь по разделителям '/' и '\' и сохраняет имя диска Windows.
 */
@Stateless
public abstract class FileNameEncoderAbstract implements IFileNameEncoder {
  public String encodePath(String filePath) {
    return this.convertPath(filePath, this::encodeName);
  }

  public String decodePath(String filePath) throws IllegalFormatException {
    return this.convertPath(filePath, this::decodeName);
  }

  /**
   * Применяет преобразование к каждому имени в пути, сохраняя разделители.
   */
  protected String convertPath(String filePath, Function<String, String> converter) {
    StringBuilder sb = new StringBuilder(filePath.length());
    final int len = filePath.length();
    int start = 0;
    for (int i = 0; i < len; i ++) {
      char c = filePath.charAt(i);
      if (c == '/' || c == '\\') {
        if (start != i) {
          String rawName = filePath.substring(start, i);
          // Only a leading "X:" segment followed by a separator is kept as is; a bare "C:" with no
          // separator is converted like a name.
          if (start == 0 && this.isDiskName(rawName)) {
            sb.append(rawName);
          } else {
            String encodedName = converter.apply(rawName);
            sb.append(encodedName);
          }
        }
        // Repeated separators stay as they are, since empty segments are skipped and never
        // converted.
        sb.append(c);
        start = i + 1;
      }
    }
    if (start < len) {
      String rawName = filePath.substring(start);
      String encodedName = converter.apply(rawName);
      sb.append(encodedName);
    }
    return sb.toString();
  }

  /**
   * Имя диска имеет формат X: (два символа, второй - ':'). Пример: F:
   * @param name Имя для проверки.
   * @return Это имя диска?
   */
  protected boolean isDiskName(String name) {
    // Any char is accepted before ':', not only letters.
    return name.length() == 2 && name.charAt(1) == ':';
  }
}
