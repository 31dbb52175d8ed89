package com.e1c.base.serializer;

import com.e1c.base.io.IDataInput;

/**
 * Reads an object graph.
 */
public interface IObjectReader {
    /**
     * Reads what IObjectWriter.writeObject wrote, in the same order.
     */
    Object readObject(IDataInput in);
}
