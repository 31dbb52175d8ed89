package com.e1c.core.serializer;

import com.e1c.base.serializer.IClassIds;
import com.e1c.base.serializer.IObjectReader;
import com.e1c.base.serializer.IObjectSerializers;
import com.e1c.base.serializer.IObjectWriter;
import com.e1c.core.Lazy;
import com.e1c.meta.Threadsafe;

import java.util.Objects;

/**
 * Serialization support container.
 */
@Threadsafe
public class SerializeSupport {
    /**
     * Holds class IDs.
     */
    public final IClassIds classIds;

    /**
     * Holds serializers.
     */
    public final IObjectSerializers serializers;

    /**
     * Holds object reader.
     */
    public final IObjectReader objReader;

    /**
     * Holds object writer.
     */
    public final IObjectWriter objWriter;

    /**
     * Holds global serialization container.
     * The container includes a basic set of standard serializers.
     */
    public static final Lazy<SerializeSupport> global = new Lazy<>(() -> {
        // Built on first access; serializers are added before the instance is published through
        // the lazy holder.
        SerializeSupport support = new SerializeSupport();
        addStandardSerializers(support.serializers);
        return support;
    });

    /**
     * Initializes new instance of class {@link SerializeSupport} with class IDs dictionary and serializers dictionary.
     * @param classIds Class IDs dictionary.
     * @param serializers Serializers dictionary.
     */
    public SerializeSupport(IClassIds classIds, IObjectSerializers serializers) {
        // Reader and writer share the same dictionaries, so ids and serializers added later are
        // seen by both.
        this.classIds = Objects.requireNonNull(classIds);
        this.serializers = Objects.requireNonNull(serializers);
        objReader = new ObjectReader(classIds, serializers);
        objWriter = new ObjectWriter(classIds, serializers);
    }

    /**
     * Initializes new instance of class {@link SerializeSupport} with basic container standards for class IDs and their serializers.
     */
    public SerializeSupport() {
        this(new ClassIds(), new ObjectSerializers());
    }

    /**
     * Adds standard serializers to container.
     * @param container Serializers dictionary.
     * @return Serializers dictionary.
     */
    public static IObjectSerializers addStandardSerializers(IObjectSerializers container) {
        // This adds to the given container and returns that same container, so calls can be
        // chained.
        container.addSerializer(Serializer.BoolRef.class);
        container.addSerializer(Serializer.BoolArray.class);
        container.addSerializer(Serializer.ByteRef.class);
        container.addSerializer(Serializer.ByteArray.class);
        container.addSerializer(Serializer.CharRef.class);
        container.addSerializer(Serializer.CharArray.class);
        container.addSerializer(Serializer.ShortRef.class);
        container.addSerializer(Serializer.ShortArray.class);
        container.addSerializer(Serializer.IntRef.class);
        container.addSerializer(Serializer.IntArray.class);
        container.addSerializer(Serializer.LongRef.class);
        container.addSerializer(Serializer.LongArray.class);
        container.addSerializer(Serializer.FloatRef.class);
        container.addSerializer(Serializer.FloatArray.class);
        container.addSerializer(Serializer.DoubleRef.class);
        container.addSerializer(Serializer.DoubleArray.class);
        container.addSerializer(Serializer.Str.class);
        container.addSerializer(Serializer.BigInt.class);
        container.addSerializer(Serializer.BigDec.class);
        container.addSerializer(Serializer.Objects.class);
        return container;
    }
}
