package com.e1c.base.serializer;

import com.e1c.base.io.IDataInput;
import com.e1c.base.io.IDataOutput;

/**
 * Writes and reads objects of the classes it supports. An implementation also has a public static
 * {@code Enumeration<Class<?>> getSupportedClasses()}.
 */
public interface IObjectSerializer {
    /**
     * Must read exactly what serialize wrote for the object, in the same order.
     */
    Object deserialize(IDataInput in);

    void serialize(IDataOutput out, Object obj);
}
