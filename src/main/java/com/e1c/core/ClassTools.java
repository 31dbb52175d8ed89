package com.e1c.core;

import com.e1c.base.KeyValue;

import java.util.Map;

/**
 * Looks up a map value by class, falling back along the type hierarchy: the exact class first,
 * then its direct interfaces in declaration order, each searched recursively, then the superclass.
 */
public class ClassTools {

    public static <V> KeyValue<Class<?>, V> findEntryByDerivedClassKey(
        Map<Class<?>, V> map,
        Class<?> key
    ) {
        if (key == null) {
            return null;
        }
        // Поиск вхождения среди прямых классов
        final V entryValue = map.get(key);
        if (entryValue != null) {
            return new KeyValue<>(key, entryValue);
        }

        // Вхождение не найдено, но найдены интерфейсы класса -> ищем вхождение в интерфейсах
        for (Class<?> intf : key.getInterfaces()) {
            KeyValue<Class<?>, V> entryForIntf = findEntryByDerivedClassKey(map, intf);
            if (entryForIntf != null) {
                return entryForIntf;
            }
        }

        // Вхождение не найдено в интерфейсах -> ищем в суперклассе
        KeyValue<Class<?>, V> entryForSuper = findEntryByDerivedClassKey(map, key.getSuperclass());
        if (entryForSuper != null) {
            return entryForSuper;
        }

        return null;
    }
}
