package com.e1c.base.serializer;

/**
 * Numbers the serializable classes.
 */
public interface IClassIds {
    /**
     * getClass must map this id back to c for the data to read back.
     */
    int getId(Class<?> c);

    Class<?> getClass(int id);
}
