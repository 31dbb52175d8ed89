package com.e1c.core.io;

/**
 * Предикат для проверки прохождения файла под определённое условие отбора (фильтра).
 *
 */
@FunctionalInterface
public interface FnFilter {
    /**
     * fileName is the short name and fullName is the full path of the same file.
     */
    boolean test(String fileName, String fullName);
}
