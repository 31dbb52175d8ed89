package com.e1c.base.serializer;

import com.e1c.base.io.IDataOutput;

/**
 * Writes an object graph.
 */
public interface IObjectWriter {
    /**
     * value may be a graph; IObjectReader.readObject reads it back.
     */
    void writeObject(IDataOutput out, Object value);
}
