package com.e1c.core.tests;

import android.annotation.TargetApi;

import com.e1c.base.app.IAppSettings;
import com.e1c.base.app.IResourceReader;
import com.e1c.base.exception.ErrorWrap;
import com.e1c.base.funcs.Act;
import com.e1c.base.funcs.Consumer;
import com.e1c.base.funcs.Supplier;
import com.e1c.base.time.Duration;
import com.e1c.core.app.App;
import com.e1c.core.collection.En;
import com.e1c.core.collection.LineList;
import com.e1c.core.exception.ErrorTools;
import com.e1c.core.io.Io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Random;

public class TestTools {
  
  /**
   * Reads the whole resource with the app-wide resource reader, decoded in the app's local
   * charset.
   */
  public static String getResourceText(String resourcePath) {
    IAppSettings app = App.settings();
    return getResourceText(app.getResourceReader(), app.getLocalCharset(), resourcePath);
  }

  public static String getResourceText(IResourceReader loader, String resourcePath) {
    return getResourceText(loader, App.settings().getLocalCharset(), resourcePath);
  }
  
  /**
   * The caller owns the returned stream and must close it.
   */
  public static InputStream getResource(String resourcePath) {
    InputStream stream = App
        .settings()
        .getResourceReader()
        .getResource(resourcePath)
        .openStream();
    // Fails with IllegalArgumentException when openStream gives null, so the caller never gets a
    // null stream.
    if (stream == null) {
      throw new IllegalArgumentException("Resource not found by path: " + resourcePath);
    }
    return stream;
  }
  
  @TargetApi(19)
  /**
   * Получает полное содержимое текстового ресурса в указанной кодировке.
   * 
   * @param loader
   *          источник ресурсов
   * @param encoding
   *          кодировка текста ресурса
   * @param path
   *          путь к ресурсу
   * @return
   */
  public static String getResourceText(IResourceReader loader, Charset encoding, String path) {

    // IOException from open, copy or close is rethrown unchecked through ErrorTools.smartWrap.
    try {
      try (InputStream is = loader.getResource(path).openStream()) {
        // available() is only a size hint for the buffer; the copy still reads until the end of
        // the stream.
        ByteArrayOutputStream bout = new ByteArrayOutputStream(is.available());
        Io.copyStream(is, bout);
        return bout.toString(encoding.name());
      }
    } catch (IOException e) {
      throw ErrorTools.smartWrap(e);
    }
  }
  
  /**
   * Вычисляет среднее время выполнения указанного метода в миллисекундах на основе {@code times} запусков.
   * 
   * <pre>
   * double result = TestTools.calcAverageTimeMillis(1000 * 1000, () -> {
   *   someCallToTest(this);
   * });
   * </pre>
   * 
   * @param times
   * @param act
   * @return
   */
  @SuppressWarnings("static-method")
  public static <T> double calcAverageTimeMillis(int times, Act act) {
    // Wall-clock milliseconds are used here, so a very fast action can average 0.0 over few runs.
    long startNs = System.currentTimeMillis();
    try {
      for (int i = 0; i < times; i++) {
        act.apply();
      }
      
    } catch (Exception ex) {
      throw ErrorWrap.toRuntimeException(ex);
    }
    // With times equal to 0 the loop never runs and the result is NaN (0.0 / 0.0), not an
    // exception.
    return (double) (System.currentTimeMillis() - startNs) / (double) times;
  }
  
  /**
   * Вычисляет среднее время выполнения указанного метода на основе {@code times} запусков.
   * 
   * <pre>
   * long nanos = TestTools.calcAverageTimeNanos(1000 * 1000, () -> {
   *   someCallToTest(this);
   * });
   * </pre>
   * 
   * @param times
   *          количество раз, которые будет выполнен метод
   * @param act
   *          действие, которое будет выполняться
   * @return
   */
  @SuppressWarnings("static-method")
  public static <T> long calcAverageTimeNanos(int times, Act act) {
    // The action is run in-process, so the first runs include warm-up and skew the average upward.
    long startNs = System.nanoTime();
    try {
      for (int i = 0; i < times; i++) {
        act.apply();
      }
      
    } catch (Exception ex) {
      throw ErrorTools.smartWrap(ex);
    }
    startNs = System.nanoTime() - startNs;
    // Integer division truncates: 1500 ns over 1000 runs gives 1. With times equal to 0 this
    // throws ArithmeticException.
    return startNs / times;
  }
  
  /**
   * Вычисляет среднее время выполнения указанного метода в миллисекундах на основе {@code times} запусков.
   * 
   * <pre>
   * double millis = TestTools.calcAverageTimeMillis(1000 * 1000, 4, (x) -> {
   *   someCallToTest(x);
   * });
   * </pre>
   * 
   * @param times
   *          количество раз, которые будет выполнен метод
   * @param arg
   *          аргумент, передаваемый в действие
   * @param action
   *          действие, которое будет выполняться
   * @return
   */
  public static <T> double calcAverageTimeMillis(int times, final T arg, Consumer<T> action) {
    long startNs = System.currentTimeMillis();
    try {
      for (int i = 0; i < times; i++) {
        action.accept(arg);
      }
    } catch (Exception ex) {
      throw ErrorTools.smartWrap(ex);
    }
    // With times equal to 0 the result is NaN, as in the Act overload.
    return (double) (System.currentTimeMillis() - startNs) / (double) times;
  }
  
  /**
   * Выполняет указанное действие и измеряет время его выполнения. Также выполняет очистку указанную в {@code finalize} вне
   * рассчётов по времени.
   * В первую очередь рекомендуется использовать для отладки. При большом кол-ве прогонок использовать {@link #calcAverageTimeNanos}.
   * 
   * 
   * @param <TInitData>
   *          тип, который будет создан для инициализации теста. Не учитывается при расчёта времени.
   * @param init
   *          инициализация тестовых данных, см {@code initData}
   * @param func
   *          действие, которое измеряется
   * @param finalize
   *          Финализация теста. К примеру, освобождение всех необходимых ресурсов. Действие выполняется после расчёта.
   *          Не учитывается при расчёте времени.
   * @return
   */
  @TargetApi(21)
  public static <TInitData> Duration calcExecution(
      Supplier<TInitData> init,
      Consumer<TInitData> func,
      Consumer<TInitData> finalize) {
    
    // init may be null, and then func and finalize receive null.
    TInitData initData = null;
    try {
      if (init != null) {
        initData = init.get();
      }
      
      // finally makes finalize run even when func throws; the exception still reaches the outer
      // catch and is wrapped.
      try {
        // Only func is timed; init and finalize fall outside the measured span.
        long t = System.nanoTime();
        func.accept(initData);
        return Duration.ofNanos(System.nanoTime() - t);
        
      } finally {
        if (finalize != null) {
          finalize.accept(initData);
        }
      }
      
    } catch (Exception ex) {
      throw ErrorTools.smartWrap(ex);
    }
  }
  
  /**
   * Измеряет время выполнения действия.
   * <pre>
   * TestTools.calcExecution(() -> {
   *   someTestCall.call();
   * });
   * </pre>
   * @param act
   * @return
   */
  @TargetApi(21)
  public static Duration calcExecution(Act act) {
    // The action runs once; a thrown exception discards the measurement.
    long t = System.nanoTime();
    try {
      act.apply();
    } catch (Exception ex) {
      throw ErrorWrap.toRuntimeException(ex);
    }
    return Duration.ofNanos(System.nanoTime() - t);
  }
  
  /**
   * Измеряет время выполнения действия.
   * <pre>
   * TestTools.calcExecution((x) -> {
   *   someCallToTest(x);
   * });
   * </pre>
   * @param func
   * @return
   */
  @TargetApi(21)
  public static <TInitData> Duration calcExecution(Consumer<TInitData> func) {
    // No init and no finalize step, so func is always given null.
    return calcExecution(null, func, null);
  }
  
  
  /**
   * Создаёт стрим на основе указанных байтов.
   * @param bytes
   *          массив int, в котором лежат байты
   * @return
   */
  @SuppressWarnings("static-method")
  public static ByteArrayInputStream newStream(int... bytes) {
    byte[] result = new byte[bytes.length];
    for (int i = 0; i < result.length; i++) {
      // Only the low 8 bits of each int are kept, so 255 becomes -1 and 256 becomes 0.
      result[i] = (byte) bytes[i];
    }
    return new ByteArrayInputStream(result);
  }
  
  /**
   * Заполняет массив байтами, начиная с -128 до +127.
   * @param array
   * @return
   *          заполненный массив
   */
  @SuppressWarnings("static-method")
  public static byte[] fillBytes(byte[] array) {
    return fillBytes(array, 0, array.length);
  }
  
  /**
   * Заполняет массив байтами, начиная с -128 до +127.
   * @param array
   *          массив для заполнения
   * @param fromIndex
   *          начальный индекс
   * @param toIndex
   *          конечный индекс (не включая)
   * @return
   *          массив для заполнения
   */
  @SuppressWarnings("static-method")
  public static byte[] fillBytes(byte[] array, int fromIndex, int toIndex) {
    // Values wrap after 127 back to -128, so ranges longer than 256 repeat the pattern.
    byte b = Byte.MIN_VALUE;
    // An empty or reversed range leaves the array unchanged.
    for (int i = fromIndex; i < toIndex; i++) {
      array[i] = b;
      b++;
    }
    return array;
  }
  
  /**
   * Генерирует случайную строку с заданной длиной и ascii-кодировкой.
   * @param len
   * @return
   */
  @SuppressWarnings("static-method")
  public static String generateRandomAsciiString(int len) {
    // ASCII
    return generateRandomString(len, (char) 1, (char) 128);
  }
  
  /**
   * Генерирует строку с заданной длиной
   * @param len
   *           размер генерируемой строки
   * @return
   */
  public static String generateRandomString(int len) {
    return generateRandomString(len, Character.MIN_VALUE, Character.MAX_VALUE);
  }
  
  /**
   * Генерирует строку с заданной длиной
   * @param len
   *           размер генерируемой строки
   * @param includedMin
   *           минимальное значение символов
   * @param excludedMax
   *           символы больше или равно которому использовать не нужно
   * @return
   */
  public static String generateRandomString(int len, char includedMin, char excludedMax) {
    return generateRandomString(new Random(), len, includedMin, excludedMax);
  }
  
  /**
   * Генерирует строку с заданной длиной
   * @param rnd
   *           генератор случайных символов. См {@link Random}.
   * @param len
   *           размер генерируемой строки
   * @param includedMin
   *           минимальное значение символов
   * @param excludedMax
   *           символы больше или равно которому использовать не нужно
   * @return
   */
  public static String generateRandomString(Random rnd, int len, char includedMin, char excludedMax) {
    char[] buf = new char[len];
    // abs makes a swapped min and max still give a positive range. Equal bounds give 0, and
    // nextInt below then throws IllegalArgumentException.
    int range = Math.abs(excludedMax - includedMin);
    for (int i = 0; i < len; i++) {
      // The value is drawn from the range itself, so every char in it is equally likely.
      buf[i] = (char) (includedMin + rnd.nextInt(range));
    }
    return new String(buf);
  }
  
  /**
   * Генерирует список случайных чисел.
   * @param rnd
   * @param includedMin
   * @param excludedMax
   * @param count
   * @return
   */
  @SuppressWarnings("static-method")
  public static LineList<Long> generateRandomLongList(Random rnd, long includedMin, long excludedMax, long count) {
    Enumeration<Long> nums = En.randomNumbers(rnd, includedMin, excludedMax, count);
    return LineList.copy(nums);
  }
  
  /**
   * Генерирует список случайных чисел заданного размера.
   * @param rnd
   * @param count
   * @return
   */
  public static LineList<Long> generateRandomLongList(Random rnd, int count) {
    // count is used as the initial capacity, so a negative count fails there.
    LineList<Long> list = new LineList<Long>(count);
    for (int i = 0; i < count; i++) {
      list.add(rnd.nextLong());
    }
    return list;
  }
  
  /**
   * Генерирует список целочисленных случайных чисел заданного размера.
   * @param rnd
   * @param count
   * @return
   */
  @SuppressWarnings("static-method")
  public static LineList<Integer> generateRandomIntList(Random rnd, int count) {
    LineList<Integer> list = new LineList<Integer>(count);
    for (int i = 0; i < count; i++) {
      list.add(rnd.nextInt());
    }
    return list;
  }
  
  /**
   * Выводит ошибку в {@link System#err err} в подробном режиме.
   * @param err
   */
  public static void printError(Throwable err) {
    System.err.println(ErrorTools.makeDetailedText(err));
  }
  
  /**
   * Выводит ошибку в {@link System#err err} в короткой форме.
   * @param err
   */
  public static void printShortError(Throwable err) {
    System.err.println(ErrorTools.makeShortText(err));
  }
}
