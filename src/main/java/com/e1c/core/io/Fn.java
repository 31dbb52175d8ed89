package com.e1c.core.io;

import com.e1c.base.text.CharPredicate;
import com.e1c.base.text.TextRange;
import com.e1c.base.text.parsers.ParsedValue;
import com.e1c.core.collection.En;
import com.e1c.core.text.IgnoreCase;
import com.e1c.core.text.Str;
import com.e1c.meta.Dto;

import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

/**
 * Функции для работы со строками, именующими файлы
 * <p>
 * <p>
 * Для определения разделителя имен файлов используется символ с любым из значений:
 * <ul>
 *  <li>\ - обратная косая черта;
 *  <li>/ - прямая косая черта;
 *  </ul>
 */
public class Fn {
    private Fn() {}

    /**
     * Определяет является ли символ разделителем имени файлов (из состава имени пути).
     *
     * @param c  Символ.
     *
     * Возможные варианты:
     * <ul>
     *  <li>\ - обратная косая черта;
     *  <li>/ - прямая косая черта;
     *  </ul>
     *
     * @return - Истина - указанный символ разделитель имени файлов, иначе Ложь.
     */
    public static boolean isFileSeparator(char c) {
        return c == '\\' || c == '/';
    }

    /**
     * Извлекает из указанного имени пути файла\папке имя файла или папки.
     * @param path  Полное имя пути к папке или файлу.
     * @return - String.
     */

    public static String getFileName(String path) {
        // Both separator kinds count, so "a/b\c.txt" gives "c.txt".
        int i = Str.lastIndexOf(path, Fn::isFileSeparator);
        if (i >= 0) return path.substring(i + 1);
        // A path ending in a colon with no separator, such as "C:", is a bare drive prefix and has
        // no file name.
        if (path.length() > 0
                && path.charAt(path.length() - 1) == ':'
        ) return "";
        return path;
    }

    /**
     * Извлекает из указанного имени пути файла\папки прямое имя папки (имя последней папки в path.)
     * @param path  Полное имя пути к папке или файлу.
     * @return - Прямое имя папки переданного пути. Прямое имя папки не имеет разделителей пути.
     */

    public static String getFolderName(String path) {
        // Trailing separators and whitespace are ignored, so "a/b/ " and "a/b" both give "b".
        int start = skipEndSeparators(path);
        if (start < 0) return "";
        int i = Str.lastIndexOf(path, start, Fn::isFileSeparator);
        // The end bound is inclusive of start, which drops the trailing separators that were
        // skipped.
        if (i >= 0) return path.substring(i + 1, start + 1);
        // A bare drive prefix like "C:" has no folder name.
        if (path.charAt(start) == ':') return "";
        return path.substring(0, start + 1);
    }

    /**
     * Returns the index of the last character that is neither a separator nor whitespace, or -1
     * when the path is empty or made only of such characters.
     */
    static public int skipEndSeparators(String path) {
        int start = path.length() - 1;
        while (start >= 0) {
            char c = path.charAt(start);
            if (!isFileSeparator(c) && !Character.isWhitespace(c))
                break;
            start--;
        }
        return start;
    }

    /**
     * Извлекает из полного пути к файлу\папке полный путь к папке текущего файла\папки.
     * @param path  Полное имя пути к папке или файлу.
     * @return - String.
     */

    public static String getParentFolder(String path) {
        // The trailing separators are skipped first, so "a/b/c/" gives "a/b/"; the result keeps
        // its final separator, and a path without one gives "".
        int start = skipEndSeparators(path);
        if (start < 0) return "";
        int i = Str.lastIndexOf(path, start, Fn::isFileSeparator);
        if (i >= 0) return path.substring(0, i + 1);
        return "";
    }

    /**
     * Возвращает позицию начала расширения в имени файла.
     * <p>
     * @param filename Имя или путь к файлу.
     * @return - int. Позиция расширения или -1, если расширение не определено.
     */

    public static int fileExtensionIndex(String filename) {
        // A dot and a separator are searched together so that a dot inside a folder name is not
        // taken as an extension: "a.d/file" gives -1. A name like ".cfg" gives 0, so the whole
        // name is its extension.
        int i = Str.lastIndexOf(filename, c -> c == '.' || isFileSeparator(c));
        if (i >= 0 && filename.charAt(i) == '.')
            return i;
        return -1;
    }

    /**
     * Возвращает расширение имени файла, иначе пустую строку, если расширение не определяется.
     * <p>
     * @param filename Имя или путь к файлу.
     * @return - String.
     */

    public static String getFileExtension(String filename) {
        int i = fileExtensionIndex(filename);
        if (i >= 0)
            return filename.substring(i).toLowerCase();
        return "";
    }

    /**
     * Изменяет расширение имени файла, если оно определено.
     * <p>
     * @param filename Имя или путь к файлу.
     * @param newExt Новое расширение имени файла.
     * @return - String.
     */

    public static String replaceFileExtension(String filename, String newExt) {
        int i = fileExtensionIndex(filename);
        if (i >= 0) {
            // A dot is added only when newExt lacks one, so "txt" and ".txt" both turn "a.md" into
            // "a.txt".
            String dot = newExt.startsWith(".") ? "" : ".";
            return Str.concat(filename.substring(0, i), dot, newExt);
        }
        return filename;
    }

    /**
     * Убирает расширение имени файла, если оно определено.
     * <p>
     * @param filename Имя или путь к файлу.
     * @return - String.
     */

    public static String removeFileExtension(String filename) {
        int i = fileExtensionIndex(filename);
        if (i >= 0)
            return filename.substring(0, i);
        return filename;
    }

    /**
     * Определяет является ли имя файла шаблоном (маской) поиска файлов.
     * <p>
     * Шаблоном поиска файлов имеет специальные символы в составе строки:
     * <ul>
     * <li> "*" – это маска, которая заменяет в строке ноль или более символов. </li>
     * <li> "?" – это маска, которая заменяет в строке любой одиночный символ. </li>
     * </ul>
     * <p>
     * @param path Прямое имя файла или папки.
     * @return - Результат: Истина - содержит, нет - Ложь.
     */

    public static boolean isSearchPattern(String path) {
        // Only '*' and '?' are treated as wildcards.
        return path.lastIndexOf('*') >= 0 || path.lastIndexOf('?') >= 0;
    }

    /**
     * DTO для возврата имени файла с отделённым расширением.
     */
    @Dto
    public static class SplitExt {
        /**
         * Путь и имя файла без расширения.
         */
        public String withoutExt;

        /**
         * Расширение файла.
         * Строка содержит символ точки ".".
         * <p>
         */
        public String extension;

        /**
         * Преобразует поля в строку,
         * конкатенируя значения полей [withoutExt] и [extension].
         * @return - Результат: строковое представление полей
         */
        @Override public String toString() {
            // Joining both fields gives back the filename passed to splitFileExtension, because
            // extension keeps its dot.
            return withoutExt + extension;
        }
    }

    /**
     * Отделяет расширение файла и возвращает файл без расширения.
     * <p>
     * @param filename Имя или путь к файлу.
     * @return - DTO SplitExt с полями:<br>
     * Поле withoutExt - Путь и имя файла без расширения.<br>
     * Поле extension - Расширение файла.<br>
     * Строка содержит символ точки ".".<br>
     * Если имя файла не имеет расширения, extension имеет значение пустая строка.
     */

    public static SplitExt splitFileExtension(String filename) {
        int i = fileExtensionIndex(filename);

        SplitExt sp = new SplitExt();

        if (i >= 0) {
            sp.withoutExt = filename.substring(0, i);
            sp.extension = filename.substring(i);
        } else {
            sp.withoutExt = filename;
            sp.extension = "";
        }

        return sp;
    }

    /**
     * Собирает имя пути к папке или файлу используя имена сегментов пути.
     * При сборке пути удаляются начальные и конечные пробелы, а также разделители имени файлов.
     * <p>
     * @param pathItems Имена сегментов пути.
     * @return - String.
     */
    public static String buildPath(String... pathItems) {
        return buildPath(Arrays.asList(pathItems));
    }

    /**
     * Собирает имя пути к папке или файлу
     * используя список имен сегментов пути.
     * При сборке пути удаляются начальные и конечные пробелы,
     * а также разделители имени файлов.
     * <p>
     * @param pathItems Список имен сегментов пути.
     * @return - String.
     */

    public static String buildPath(List<String> pathItems) {
        return buildPath(pathItems, File.separatorChar, Fn::isFileSeparator);
    }

    /**
     * Собирает имя пути к папке или файлу
     * используя список имен сегментов пути.
     * При сборке пути удаляются начальные и конечные пробелы,
     * а также разделители имени файлов.
     * <p>
     * @param pathItems Список имен сегментов пути.
     * @param delim Символ разделителя пути.
     * @param isDelim Предикат проверки разделителя пути.
     * @return - String.
     */

    public static String buildPath(List<String> pathItems,
                                   char delim, CharPredicate isDelim
    ) {
        StringBuilder sb = new StringBuilder();

        String firstItem = null;
        int iFirstItem = -1;
        // Null and blank items are skipped. If every item is blank, iFirstItem ends at size and
        // nothing is left for appendPath.
        while (++iFirstItem < pathItems.size()) {
            firstItem = pathItems.get(iFirstItem);
            if (firstItem == null) continue;
            firstItem = firstItem.trim();
            if (!firstItem.isEmpty()) break;
        }
        // When all items were blank, firstItem is the last empty string or null, and nothing is
        // appended.
        if (firstItem != null) {
            firstItem = firstItem.trim();
            // The number of leading separators is kept and rewritten with delim, so "\\srv" stays
            // with two leading separators and "/a" stays absolute.
            int nDelims = Str.countWhile(firstItem, isDelim);

            firstItem = Str.trim(firstItem, isDelim);
            firstItem = firstItem.trim();
            while (nDelims-- > 0) sb.append(delim);

            sb.append(firstItem);
        }
        // The remaining items start right after the first non-blank item.
        appendPath(sb, delim, isDelim, pathItems, iFirstItem + 1);

        return sb.toString();
    }

    /**
     * Дописывает к базовому пути сегменты пути.
     * При этом удаляются начальные и конечные пробелы, а также разделители имени файлов.
     * <p>
     * @param basePath Базовое имя пути к папке или файлу.
     * @param delim Символ разделителя пути.
     * @param pathItems Дополняемые сегменты пути.
     */
    public static void appendPath(StringBuilder basePath, char delim,
                                  String... pathItems
    ) {
        // When delim is a slash or backslash, both kinds are stripped from segments; any other
        // delim only strips itself.
        CharPredicate isDelim = isFileSeparator(delim) ?
                Fn::isFileSeparator :
                c -> (c == delim);
        appendPath(basePath, delim, isDelim, Arrays.asList(pathItems));
    }

    /**
     * Дописывает к базовому пути сегменты пути.
     * При этом удаляются начальные и конечные пробелы, а также разделители имени файлов.
     * <p>
     * @param basePath Базовое имя пути к папке или файлу.
     * @param delim Символ разделителя пути.
     * @param pathItems Дополняемые сегменты пути.
     */
    public static void appendPath(StringBuilder basePath,
                                  char delim, CharPredicate isDelim,
                                  String... pathItems
    ) {
        appendPath(basePath, delim, isDelim, Arrays.asList(pathItems));
    }

    /**
     * Дополняет путь сегментами пути.
     * При этом удаляются начальные и конечные пробелы, а также разделители имени файлов.
     * <p>
     * @param basePath Путь к папке или файлу.
     * @param delim Символ разделителя пути.
     * @param pathItems Дополняемые сегменты пути.
     */
    public static void appendPath(StringBuilder basePath,
                                  char delim, List<String> pathItems
    ) {
        CharPredicate isDelim = isFileSeparator(delim) ?
                Fn::isFileSeparator :
                c -> (c == delim);
        appendPath(basePath, delim, isDelim, pathItems);
    }

    /**
     * Дополняет путь сегментами пути.
     * При этом удаляются начальные и конечные пробелы, а также разделители имени файлов.
     * <p>
     * @param basePath Путь к папке или файлу.
     * @param delim Символ разделителя пути.
     * @param pathItems Дополняемые сегменты пути.
     */
    public static void appendPath(StringBuilder basePath,
                                  char delim, CharPredicate isDelim,
                                  List<String> pathItems
    ) {
        appendPath(basePath, delim, isDelim, pathItems, 0);
    }

    /**
     * Дополняет путь сегментами пути.
     * При этом удаляются начальные и конечные пробелы, а также разделители имени файлов.
     * <p>
     * @param basePath Путь к папке или файлу.
     * @param delim Символ разделителя пути.
     * @param pathItems Дополняемые сегменты пути.
     * @param startIndex Начальный индекс в массиве [pathItems].
     */
    public static void appendPath(StringBuilder basePath,
                                  char delim, List<String> pathItems,
                                  int startIndex
    ) {
        CharPredicate isDelim = isFileSeparator(delim) ?
                Fn::isFileSeparator :
                c -> (c == delim);
        appendPath(basePath, delim, isDelim, pathItems, startIndex);
    }

    /**
     * Дополняет путь сегментами пути.
     * При этом удаляются начальные и конечные пробелы, а также разделители имени файлов.
     * <p>
     * @param basePath Путь к папке или файлу.
     * @param delim Символ разделителя пути.
     * @param pathItems Перечисление дополняемых сегментов пути.
     */
    public static void appendPath(StringBuilder basePath,
                                  char delim, CharPredicate isDelim,
                                  Enumeration<String> pathItems
    ) {
        if (pathItems == null) return;
        boolean first = true;

        // Trailing whitespace is removed from the base first, so the last-character check sees a
        // real separator or name character.
        Str.trimRight(basePath, Character::isWhitespace);

        while (pathItems.hasMoreElements()) {
            String item = pathItems.nextElement();
            if (item == null) continue;
            item = item.trim();
            // Whitespace is trimmed on both sides of the separator trim, so " /a/ " reduces to
            // "a".
            item = Str.trim(item, isDelim);
            item = item.trim();
            if (item.isEmpty()) continue;
            if (first) {
                first = false;
                // No delimiter is added before the first segment when the base is empty or already
                // ends with a delimiter; later segments always get one.
                if (basePath.length() > 0) {
                    char c = basePath.charAt(basePath.length() - 1);
                    if (!isDelim.test(c)) {
                        basePath.append(delim);
                    }
                }
            } else {
                basePath.append(delim);
            }
            basePath.append(item);
        }
    }

    /**
     * Дополняет путь сегментами пути.
     * При этом удаляются начальные и конечные пробелы, а также разделители имени файлов.
     * <p>
     * @param basePath Путь к папке или файлу.
     * @param delim Символ разделителя пути.
     * @param pathItems Перечисление дополняемых сегментов пути.
     * @param startIndex Начальный индекс в массиве [pathItems].
     */
    public static void appendPath(StringBuilder basePath,
                                  char delim, CharPredicate isDelim,
                                  List<String> pathItems,
                                  int startIndex
    ) {
        if (pathItems == null) {
            // A null list behaves as an empty one, which still trims trailing whitespace from the
            // base.
            appendPath(basePath, delim, isDelim, En.empty());
            return;
        }

        // The list is read lazily from startIndex, and its size is checked on each step.
        appendPath(basePath, delim, isDelim, new Enumeration<String>() {
            int index = startIndex;
            @Override
            public boolean hasMoreElements() {
                return index < pathItems.size();
            }

            @Override
            public String nextElement() {
                return pathItems.get(index++);
            }
        });
    }

    static public String buildAbsPath(List<String> pathItems,
                                      char delim, CharPredicate isDelim
    ) {
        StringBuilder sb = new StringBuilder();
        // The leading delim makes the path absolute. If no segment was appended, the length stays
        // 1 and the result becomes "".
        sb.append(delim);
        appendPath(sb, delim, isDelim, pathItems,0);
        if (sb.length() == 1)
            sb.setLength(0);
        return sb.toString();
    }

    static public String buildAbsPath(Enumeration<String> pathItems,
                                      char delim, CharPredicate isDelim
    ) {
        StringBuilder sb = new StringBuilder();
        sb.append(delim);
        appendPath(sb, delim, isDelim, pathItems);
        if (sb.length() == 1)
            sb.setLength(0);
        return sb.toString();
    }

    static public String buildAbsPath(Enumeration<String> pathItems) {
        return buildAbsPath(pathItems,
                File.separatorChar, Fn::isFileSeparator);
    }

    /**
     * Собирает имя пути к папке или файлу используя имена сегментов пути.
     * Путь начинается с разделителя, если есть хотя бы один непустой сегмент.
     * При сборке пути удаляются начальные и конечные пробелы,
     * а также повторные разделители, между сегментами пути.
     * <p>
     * @param pathItems Имена сегментов пути.
     * @return - String.
     */
    static public String buildAbsPath(String... pathItems) {
        return buildAbsPath(Arrays.asList(pathItems),
                File.separatorChar, Fn::isFileSeparator);
    }

    static public ParsedValue<String> fetchFirstName(String path) {
        // Leading separators and whitespace are skipped, and the name runs up to the next
        // separator.
        int skip = Str.countWhile(path, c ->
                isFileSeparator(c) || Character.isWhitespace(c));
        String rawName = Str.takeWhile(path, skip, path.length() - skip,
                c -> c != '\\' && c != '/');
        String name = rawName.trim();
        // The range starts after the skipped prefix and spans the trimmed name. For example, "/ ab
        // /c" gives name "ab" at start 2 with length 2.
        TextRange range = TextRange.of(skip, name.length());
        return ParsedValue.of(name, range);
    }

    /**
     * Checks a case-insensitive prefix after leading separators and whitespace, returning false if
     * nothing remains. No boundary is required after the prefix, so "/abc" starts with "ab".
     */
    static public boolean pathStartsWith(String path, String firstName) {
        int len = path.length();
        int skip = 0;
        while (skip < len) {
            char c = path.charAt(skip);
            if (!isFileSeparator(c) && !Character.isWhitespace(c))
                break;
            skip++;
        }

        if (skip >= len) return false;
        if (len - skip < firstName.length()) return false;

        return IgnoreCase.startsWith(
                path, skip, firstName, 0, firstName.length());
    }
}
