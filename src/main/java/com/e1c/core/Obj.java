package com.e1c.core;

import com.e1c.base.exception.ErrorWrap;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reflection helpers for objects and their types.
 */
public final class Obj {

    /**
     * Map.of makes the map unmodifiable; it holds the eight wrappers plus Void.
     */
    private static final Map<Class<?>, Class<?>> PRIMITIVES = Map.of(
            Boolean.class, boolean.class, Byte.class, byte.class, Character.class, char.class,
            Short.class, short.class, Integer.class, int.class, Long.class, long.class,
            Float.class, float.class, Double.class, double.class, Void.class, void.class);

    private Obj() {
    }

    /**
     * @return the primitive type of a wrapper type ({@code Integer.class} gives {@code int.class}),
     * null for any other type.
     */
    public static Class<?> getPrimitiveType(Class<?> c) {
        return PRIMITIVES.get(c);
    }

    /**
     * @return the instance fields that exactly this class declares, made accessible; fields that
     * can not be made accessible are left out.
     */
    public static Field[] getAccessibleDeclaredFields(Class<?> c) {
        List<Field> fields = new ArrayList<>();
        for (Field f : c.getDeclaredFields()) {
            // Static and synthetic fields are left out; trySetAccessible returns false rather than
            // throwing when a module refuses access.
            if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic() && f.trySetAccessible()) {
                fields.add(f);
            }
        }
        return fields.toArray(new Field[0]);
    }

    /**
     * @return the values of the fields of o, in the order of fields.
     */
    public static Object[] getFieldValues(Object o, Field[] fields) {
        Object[] values = new Object[fields.length];
        for (int i = 0; i < fields.length; i++) {
            try {
                values[i] = fields[i].get(o);
            } catch (IllegalAccessException e) {
                // The checked IllegalAccessException is rethrown unchecked, so callers need no
                // throws clause.
                throw ErrorWrap.toRuntimeException(e);
            }
        }
        return values;
    }
}
