package com.e1c.base.serializer;

/**
 * The serializers by the classes they support.
 */
public interface IObjectSerializers {
    /**
     * Takes the serializer class; its static getSupportedClasses gives the classes it covers.
     */
    void addSerializer(Class<? extends IObjectSerializer> serializerType);

    IObjectSerializer getSerializer(Class<?> type) throws ClassNotFoundException;
}
