package com.e1c.core.io;

import com.e1c.base.collection.CloseableEnumeration;
import com.e1c.base.exception.EndOfFileException;
import com.e1c.base.exception.IoException;
import com.e1c.core.MayClose;
import com.e1c.core.collection.LineList;
import com.e1c.core.concurrent.ThreadLocalBuffers;
import com.e1c.core.exception.ErrorTools;
import com.e1c.core.math.Rnd;
import com.e1c.core.text.Str;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Функции для ввода/вывода данных.
 * <ul>
 *     <li>
 *         Функции для потоков байт:
 *         <ul>
 *           <li>[emptyStream].
 *           <li>[wrapToInputStream]. Создаёт поток байт из [Enumeration] байт.
 *           <li>[wrapToByteEnumeration]. Создаёт [Enumeration] байт из потока байт.
 *           <li>[copyStream]. Копирует данные из потока [InputStream] в поток [OutputStream].
 *         </ul>
 *     </li>
 *
 *     <li>
 *         Функции для текстовых файлов:
 *         <ul>
 *         <li>[appendAllText]
 *         <li>[writeAllText]
 *         <li>[readAllText]
 *         </ul>
 *     </li>
 *
 *     <li>
 *         Функции для потоков строк:
 *       <ul>
 *         <li>[readAllLines].
 *         <li>[wrapToLineEnumeration].
 *       </ul>
 *     </li>
 * </ul>
 */

public class Io {
    /**
     * The holder class defers creating the shared instance until first use. A zero-length stream
     * stays at its end, so sharing it between callers is harmless.
     */
    protected static class EmptyStream {
        static protected InputStream instance
                = new ByteArrayInputStream(new byte[0]);
    }

    /**
     * Поток-заглушка, не содержащий данных.
     * @return [InputStream]
     */
    public static InputStream emptyStream() {
        return EmptyStream.instance;
    }
    
    /**
     * Добавляет весь текст в буфер [Writer]
     * @param text      Текст для записи
     * @param out       Цель для вывода.
     * @param buffer    Символьный буфер для чтения строк.
     */
    public static void appendText(CharSequence text,
            Writer out, char[] buffer
    ) {
        appendText(text, 0, text.length(), out, buffer);
    }

    /**
     * Добавляет текст в буфер [Writer] начиная с позиции start и до end.
     * @param text      Текст для записи
     * @param start     Начальная позиция в массиве [text]
     * @param end       Конечная позиция в массиве [text]
     * @param out       Цель для вывода.
     * @param buffer    Символьный буфер для чтения строк.
     */
    public static void appendText(CharSequence text, int start, int end,
            Writer out, char[] buffer
    ) {
        try {
            while (start < end) {
                // The text is copied in chunks of at most the buffer length; an empty buffer would
                // keep the loop from advancing.
                int nCopy = Math.min(buffer.length, end - start);
                Str.copyChars(text, start, buffer, 0, nCopy);
                out.write(buffer, 0, nCopy);
                start += nCopy;
            }
        } catch (IOException e) {
            // Checked I/O errors are rethrown unchecked so callers need no throws clause.
            throw new IoException(e);
        }
    }

    /**
     * Добавляет данные в конец файла с кодировкой UTF-8.
     * <p>
     * Если файл не существует, он будет создан,
     * а данные будут записаны в новый файл.
     * <p>
     * @param filePath Имя или путь к файлу.
     * @param text Текст для запись в файл в конце файла.
     */
    public static void appendAllText(String filePath, CharSequence text) {
        appendAllText(filePath, StandardCharsets.UTF_8, text);
    }

    /**
     * Добавляет данные в конец файла с указанной кодировкой.
     * <p>
     * Если файл не существует, он будет создан,
     * а данные будут записаны в новый файл.
     * <p>
     * @param filePath Имя или путь к файлу.
     * @param charset  Кодировка текста для записи в файл.
     * @param text     Текст для запись в файл с указанной кодировкой в конце файла.
     */
    public static void appendAllText(String filePath, Charset charset, CharSequence text) {
        writeAllText(filePath, charset, true, text);
    }

    /**
     * Создает файл или перезаписывает данные в существующем файле в заданной кодировке.
     * Если файл не существует, он будет создан, а данные будут записаны в новый файл.
     * Если файл уже существует, он будет перезаписан.
     * <p>
     * @param filePath Имя или путь к файлу.
     * @param text Текст для записи в файл.
     * @param charset Кодировка текста для записи в файл.
     */
    public static void writeAllText(String filePath, Charset charset, CharSequence text) {
        writeAllText(filePath, charset, false, text);
    }

    /**
     * Создает файл или перезаписывает данные в существующем файле в кодировке UTF-8.
     * Если файл не существует, он будет создан,
     * а данные будут записаны в новый файл.<br>
     * Если файл уже существует, он будет перезаписан.
     * <p>
     * @param filePath Имя или путь к файлу.
     * @param text Текст для записи в файл.
     */
    public static void writeAllText(String filePath, CharSequence text) {
        writeAllText(filePath, StandardCharsets.UTF_8, text);
    }

    /**
     * Создает файл или добавляет данные в существующий файл в заданной кодировке.
     * Если файл не существует, он будет создан, а данные будут записаны в новый файл.
     * Если файл уже существует, то в зависимости от значения append данные будут добавлены или перезаписаны
     * <p>
     * @param filePath Имя или путь к файлу.
     * @param charset  Кодировка текста для записи в файл.
     * @param append   признак записи данных в конец файла.
     * @param text     Текст для записи в файл.
     */
    private static void writeAllText(String filePath, Charset charset,
            boolean append, CharSequence text
    ) {
        // append=false truncates an existing file. The stream is closed by try-with-resources even
        // when writing fails.
        try (FileOutputStream fo = new FileOutputStream(filePath, append)) {
            writeAllText(fo, charset, text);
        } catch (FileNotFoundException e) {
            throw ErrorTools.smartWrap(e);
        } catch (IOException e) {
            throw ErrorTools.smartWrap(e);
        }
    }

    /**
     * Записывает данные в существующий поток ввода-вывода.
     * <p>
     * @param out   поток ввода-вывода.
     * @param charset Кодировка для записи в поток.
     * @param text Текст для записи в файл.
     */
    public static void writeAllText(OutputStream out,
                                    Charset charset, CharSequence text
    ) {
        try {
            // The writer is flushed rather than closed, so the caller's stream stays open. The
            // flush is needed because the writer buffers encoded bytes.
            OutputStreamWriter writer = new OutputStreamWriter(out, charset);
            char[] buffer = new char[4096];
            appendText(text, 0, text.length(), writer, buffer);
            writer.flush();
        } catch (IOException e) {
            throw new IoException(e);
        }
    }

    /**
     * Записывает данные в существующий поток ввода-вывода.
     * <p>
     * @param out   поток ввода-вывода.
     * @param charsetName Имя кодировки для записи в поток.
     * @param text Текст для записи в файл.
     */
    public static void writeAllText(OutputStream out,
            String charsetName, CharSequence text
    ) {
        // A null charset name falls back to UTF-8.
        writeAllText(out,
                charsetName != null ?
                        Charset.forName(charsetName) :
                        StandardCharsets.UTF_8,
                text
        );
    }

    /**
     * Читает все данные текстового файла кодировкой UTF-8.
     * <p>
     * @param filePath Имя или путь к файлу чтения.
     * @return - StringBuilder: Текст из текстового файла filePath.
     */
    public static StringBuilder readAllText(String filePath) {
        return readAllText(filePath, "UTF-8");
    }

    /**
     * Читает данные текстового потока используя указанную кодировку.
     * <p>
     * @param in      Текстовый поток.
     * @param charset Кодировка.
     * @return - StringBuilder: Текст из потока in.
     */

    public static StringBuilder readAllText(InputStream in, Charset charset) {
        try {
            // A null stream yields an empty result instead of failing.
            if (in == null) return new StringBuilder();

            StringBuilder out = new StringBuilder();
            InputStreamReader reader = new InputStreamReader(in, charset);
            char[] buffer = new char[4096];
            int bytesRead;
            while ((bytesRead = reader.read(buffer)) != -1) {
                out.append(buffer, 0, bytesRead);
            }
            return out;
        } catch (IOException ex) {
            throw new IoException(ex);
        }
    }

    /**
     * Читает данные текстового файла в кодировке charset.
     * <p>
     * @param filePath Имя или путь к файлу чтения.
     * @param charsetName Имя кодировки для чтения.
     * @return - StringBuilder: Текст из текстового файла filePath.
     */
    public static StringBuilder readAllText(String filePath, String charsetName) {

        try (FileInputStream fs = new FileInputStream(new File(filePath))) {
            return readAllText(fs, Charset.forName(charsetName));
        } catch (IOException e) {
            throw ErrorTools.smartWrap(e);
        }
    }

    /**
     * Читает все строки текстового файла filePath, используя указанную кодировку.
     * <p>
     * @param filePath  Имя или путь к файлу чтения.
     * @param charset Кодировка текста.
     * @return - LineList<String>: Список строк прочитанных из файла filePath.
     */
    public static LineList<String> readAllLines(String filePath,
                                                String charset
    ) {
        try (InputStream is = new FileInputStream(filePath)) {
            return readAllLines(is, charset);
        } catch (FileNotFoundException e) {
            throw ErrorTools.smartWrap(e);
        } catch (IOException e) {
            throw ErrorTools.smartWrap(e);
        }
    }

    /**
     * Читает все строки из указанного потока данных.
     * <p>
     * @param stream   Поток данных для чтения.
     * @return - LineList<String>: Список строк.
     */
    public static LineList<String> readAllLines(InputStream stream) {
        LineList<String> lines = new LineList<>();
        // No charset is given here, so the reader uses the platform default charset.
        try (BufferedReader br
                     = new BufferedReader(new InputStreamReader(stream))
        ) {
            addAllLines(br, lines);
        } catch (IOException e) {
            throw ErrorTools.smartWrap(e);
        }
        return lines;
    }

    /**
     * Читает все строки из указанного потока данных используя кодировку.
     * <p>
     * @param stream   Поток данных для чтения.
     * @param charset Кодировка текста.
     * @return - LineList<String>: Список строк.
     */
    public static LineList<String> readAllLines(InputStream stream,
                                                String charset
    ) {
        LineList<String> lines = new LineList<>();
        try (BufferedReader br
                     = new BufferedReader(
                new InputStreamReader(stream, charset))
        ) {
            addAllLines(br, lines);
        } catch (UnsupportedEncodingException e) {
            throw ErrorTools.smartWrap(e);
        } catch (IOException e) {
            throw ErrorTools.smartWrap(e);
        }
        return lines;
    }

    /**
     * Читает все строки из указанного потока данных используя кодировку.
     * <p>
     * @param stream   Поток данных для чтения.
     * @param charsetName Кодировка текста.
     * @return - LineList<String>: Список строк.
     */
    public static LineList<String> readAllLines(InputStream stream,
                                                Charset charsetName
    ) {
        LineList<String> lines = new LineList<>();
        try (BufferedReader br = new BufferedReader(
                new InputStreamReader(stream, charsetName))
        ) {
            addAllLines(br, lines);
        } catch (UnsupportedEncodingException e) {
            throw ErrorTools.smartWrap(e);
        } catch (IOException e) {
            throw ErrorTools.smartWrap(e);
        }
        return lines;
    }

    /**
     * Добавляет в [out] все строки из [reader].
     * <p>
     * @param reader  Ридер для чтения строк.
     * @param out     Приёмник строк
     * @return - List<String>: Список строк из reader
     */
    public static <TList extends List<String>>
    TList addAllLines(BufferedReader reader, TList out) {
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                out.add(line);
            }
            return out;
        } catch (IOException e) {
            throw ErrorTools.smartWrap(e);
        }
    }

    /**
     * Создаёт [InputStream] на основе XOR-рандомизации.
     * <p>
     * @param seed  Зерно рандомизации.
     * @param byteCount Количество байт в формируемом потоке.
     * @return - InputStream
     */

    public static InputStream randomInputStream(int seed, long byteCount) {
        // Each xorShift32 step yields four bytes, low byte first, and the same seed always gives
        // the same sequence.
        class XorShiftInputStream extends InputStream {
            long len;
            int state;
            int current;
            int rest = 0;

            public XorShiftInputStream() {
                len = byteCount;
                state = seed;
            }

            @Override public int available() {
                // The remaining count is clamped because available() returns an int while len is a
                // long.
                return (int) Math.min(Integer.MAX_VALUE, len);
            }

            @Override final
            public int read() {
                if (len > 0) {
                    len--;
                    if (rest == 0) {
                        state = Rnd.xorShift32(state);
                        current = state;
                        rest = 4;
                    }
                    int c = current;
                    current >>= 8;
                    rest--;
                    return c&255;
                }
                return -1;
            }
        }
        return new XorShiftInputStream();
    }

    /**
     * Поток ввода-вывода из перечисления байт.
     * <p>
     * @param bytes Перечисление байт.
     * @return - InputStream: Поток ввода-вывода.
     */
    public static InputStream wrapToInputStream(Enumeration<Byte> bytes) {
        return new InputStream() {
            @Override public int read() {
                if (bytes.hasMoreElements()) {
                    // Masking maps negative bytes to 128..255 so they never collide with the -1
                    // end marker.
                    return bytes.nextElement() & 0xff;
                }
                return -1;
            }
        };
    }

    /**
     * Перечисление байт из потока ввода-вывода.
     * <p>
     * @param inputStream Поток ввода-вывода.
     * @return - CloseableEnumeration<Byte>: Перечисление байт.
     * @throws Exception Ошибка выполнения операции.
     */
    public static CloseableEnumeration<Byte> wrapToByteEnumeration(
            InputStream inputStream
    ) throws Exception {
        return wrapToByteEnumeration(inputStream, true);
    }

    /**
     * Перечисление байт из потока ввода-вывода.
     * @param inputStream Поток ввода-вывода.
     * @param closeInputStream Закрывать ли поток по окончании перечисления.
     * @return - CloseableEnumeration<Byte>: Перечисление байт.
     */
    public static CloseableEnumeration<Byte> wrapToByteEnumeration(
            InputStream inputStream,
            boolean closeInputStream
    ) {
        class ByteEnumeration implements CloseableEnumeration<Byte> {
            final BufferedInputStream bufferedStream;
            int current;

            ByteEnumeration() {
                if (inputStream instanceof BufferedInputStream) {
                    bufferedStream = (BufferedInputStream) inputStream;
                } else {
                    bufferedStream = new BufferedInputStream(inputStream);
                }

                try {
                    // One byte is read ahead so hasMoreElements can detect the end without
                    // consuming data.
                    current = bufferedStream.read();
                } catch (IOException e) {
                    throw new IoException(e);
                }
            }

            @Override
            public void close() {
                if (closeInputStream) {
                    try {
                        bufferedStream.close();
                    } catch (IOException e) {
                        throw new IoException(e);
                    }
                }
            }

            @Override
            public boolean hasMoreElements() {
                if (current != -1) return true;
                // The enumeration closes itself on reaching the end when it owns the stream.
                if (closeInputStream) {
                    close();
                }
                return false;
            }

            @Override
            public Byte nextElement() {
                if (current == -1) throw new NoSuchElementException();
                byte value = (byte)current;
                try {
                    current = bufferedStream.read();
                } catch (IOException e) {
                    throw new IoException(e);
                }
                return value;
            }
        }
        return new ByteEnumeration();
    }

    /**
     * Перечисление строк из потока ввода-вывода.
     * @param inputStream Поток ввода-вывода.
     * @param charset Кодировка для текстового потока.
     * @return - Перечисление строк.
     */
    public static CloseableEnumeration<String> wrapToLineEnumeration(
            InputStream inputStream, Charset charset
    ) {
        class LineEnumeration implements CloseableEnumeration<String> {
            final BufferedReader reader;
            String inputLine = null;
            boolean closed = false;

            LineEnumeration() {
                reader = new BufferedReader(
                        new InputStreamReader(inputStream, charset));
            }

            @Override
            public boolean hasMoreElements() {
                if (inputLine != null) return true;
                // Once closed, the reader is never touched again.
                if (closed) return false;

                try {
                    inputLine = reader.readLine();
                } catch (IOException e) {
                    throw ErrorTools.smartWrap(e);
                }
                if (inputLine != null) return true;

                close();
                return false;
            }

            @Override
            public String nextElement() {
                // Calling hasMoreElements here lets nextElement work even when the caller skips
                // it.
                if (!hasMoreElements()) throw new NoSuchElementException();
                String result = inputLine;
                inputLine = null;
                return result;
            }

            @Override
            public void close() {
                if (!closed) {
                    MayClose.closeOne(reader);
                    closed = true;
                }
            }
        }
        return new LineEnumeration();
    }

    /**
     * Копирует [input] данные в [output].
     * Потоки не закрываются.
     * @param input Входной поток данных.
     * @param output Поток данных.
     */
    public static void copyStream(
            InputStream input, OutputStream output
    ) {
        // Uses a per-thread reusable buffer, so no new buffer is allocated per call.
        copyStream(input, output, ThreadLocalBuffers.Bytes2048.buffer.get());
    }

    /**
     * Копирует [input] данные в [output].
     * Потоки не закрываются.
     * @param input Входной поток данных.
     * @param output Поток данных.
     * @param buffer Буфер чтения данных
     */
    public static void copyStream(InputStream input, OutputStream output,
            byte[] buffer
    ) {
        try {
            for (int len; (len = input.read(buffer)) != -1; ) {
                output.write(buffer, 0, len);
            }
            output.flush();
        } catch (IOException e) {
            throw ErrorTools.smartWrap(e);
        }
    }

    /**
     * Копирует указанное количество байт из [input] в [output].
     * Потоки не закрываются.
     * @param input Входной поток данных.
     * @param needBytes количество копируемых байт.
     * @param output Поток данных.
     * @param buffer  - буфер чтения данных.
     */
    public static void copyStream(InputStream input, long needBytes,
            OutputStream output,
            byte[] buffer
    ) {
        try {
            while (needBytes > 0) {
                // Each read is limited so that no more than needBytes are taken from input.
                int len = input.read(
                        buffer, 0, (int) Math.min(buffer.length, needBytes));
                if (len > 0) {
                    output.write(buffer, 0, len);
                    needBytes -= len;
                } else if (len < 0) {
                    throw new EndOfFileException();
                } else {
                    Thread.sleep(0);
                }
            }
            output.flush();
        } catch (IOException e) {
            throw ErrorTools.smartWrap(e);
        } catch (InterruptedException e) {
            throw ErrorTools.smartWrap(e);
        }
    }
}
