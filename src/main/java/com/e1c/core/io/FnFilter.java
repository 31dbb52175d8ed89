package com.e1c.core.io;

/**
 * Предикат для проверки прохождения файла под определённое условие отбора (фильтра).
 *
 */
@FunctionalInterface
public interface FnFilter {
    /**
     * parentPath is the path of the folder that holds the file, and name is its short name.
     */
    boolean test(String parentPath, String name);
}
