package com.e1c.core.serializer;

import com.e1c.base.exception.ErrorWrap;
import com.e1c.base.exception.SerializeException;
import com.e1c.base.io.IDataOutput;
import com.e1c.base.serializer.IClassIds;
import com.e1c.base.serializer.IObjectSerializer;
import com.e1c.base.serializer.IObjectSerializers;
import com.e1c.base.serializer.IObjectWriter;
import com.e1c.core.serializer.Serializer.Markers;
import com.e1c.core.text.Utf8;
import com.e1c.meta.Threadsafe;

import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Objects;

/**
 * Writes objects to the data output stream.
 */
@Threadsafe
public class ObjectWriter implements IObjectWriter {
    /**
     * Holds class identifiers dictionary.
     */
    protected final IClassIds classIds;

    /**
     * Holds serializers dictionary.
     */
    protected final IObjectSerializers serializers;

    /**
     * Initializes new instance of {@link ObjectWriter} with class identifiers dictionary and serializers dictionary.
     * @param classIds Class identifiers dictionary.
     * @param serializers Serializers dictionary.
     */
    public ObjectWriter(IClassIds classIds, IObjectSerializers serializers) {
        // Both dictionaries are required, and a null one fails here rather than at the first
        // write.
        this.classIds = Objects.requireNonNull(classIds);
        this.serializers = Objects.requireNonNull(serializers);
    }

    /**
     * Writes null to output.
     * @param os Data output stream.
     */
    public void writeNull(IDataOutput os) {
        os.writeByte(Markers.NULL);
    }

    /**
     * Sequentially writes objects to output.
     * @param os Data output stream.
     * @param value Object.
     */
    @Override
    public void writeObject(IDataOutput os, Object value) {
        // The order of these checks decides the tag, so a String never reaches the array or
        // serializer branches, and a Number subclass is tried against the numeric tags before the
        // generic path.
        if (value == null) {
            writeNull(os);
        //-V 2015
        } else if (value instanceof String) {
            writeString(os, (String)value);
        } else if (value.getClass().isArray()) {
            writeArrayInner(os, value);
        } else if (value instanceof Number) {
            writeNumber(os, value);
        //-V 2015
        } else if (value instanceof Character) {
            writeChar(os, (char)value);
        } else if (value instanceof Boolean) {  //-V 2015
            writeBoolean(os, (boolean)value);
        } else {
            writeOtherObject(os, value);
        }
    }

    /**
     * Sequentially writes string objects to output.
     * @param os Data output stream.
     * @param s String.
     */
    public void writeString(IDataOutput os, String s) {
        if (s == null) {
            writeNull(os);
            return;
        }
        // The length prefix counts UTF-8 bytes, not chars, so a non-ASCII string gets a longer
        // prefix than its char count.
        long len = Utf8.getBytesLength(s);
        // Lengths up to 65535 take SHORT_STRING with a 16-bit length, e.g. 300 bytes gives
        // 02 01 2C; longer ones take LONG_STRING with a 32-bit length.
        if (len <= 0xFFFFL) { // UInt16
            os.writeByte(Markers.SHORT_STRING);
            os.writeShort((int)len);
        } else if (len <= 0xFFFFFFFFL) { // UInt32
            os.writeByte(Markers.LONG_STRING);
            os.writeInt((int)len);
        } else
            throw new SerializeException("String is too long. The length must be less or equals 0xFFFFFFFFL.");

        // Equal byte and char counts mean every char encodes as one byte, so the cheaper
        // single-byte write is used; otherwise the full UTF-8 body is written.
        if (len == s.length())
            os.writeBytes(s);
        else
            os.writeUtfBody(s);
    }

    /**
     * Sequentially writes object arrays to output.
     * @param os Data output stream.
     * @param arr Object array.
     */
    public void writeArray(IDataOutput os, Object arr) {
        if (arr == null) {
            writeNull(os);
            return;
        }
        writeArrayInner(os, arr);
    }

    /**
     * Sequentially writes primitive arrays to output.
     * @param os Data output stream.
     * @param arr One-dimensional primitive array.
     */
    public void writePrimitiveArray(IDataOutput os, Object arr) {
        // Only one-dimensional primitive arrays are expected; the element tag matches the boxed
        // scalar tag minus 16.
        os.writeByte(Markers.PRIM_ARRAY);

        Class<?> itemType = arr.getClass().getComponentType();
        if (itemType == Boolean.TYPE) {
            os.writeByte(Markers.BOOL);
            os.writeBooleanArray((boolean[])arr);

        } else if (itemType == Byte.TYPE) {
            os.writeByte(Markers.BYTE);
            os.writeByteArray((byte[])arr);

        } else if (itemType == Character.TYPE) {
            os.writeByte(Markers.CHAR);
            os.writeCharArray((char[])arr);

        } else if (itemType == Short.TYPE) {
            os.writeByte(Markers.SHORT);
            os.writeShortArray((short[])arr);

        } else if (itemType == Integer.TYPE) {
            os.writeByte(Markers.INT);
            os.writeIntArray((int[])arr);

        } else if (itemType == Long.TYPE) {
            os.writeByte(Markers.LONG);
            os.writeLongArray((long[])arr);

        } else if (itemType == Float.TYPE) {
            os.writeByte(Markers.FLOAT);
            os.writeFloatArray((float[])arr);

        } else if (itemType == Double.TYPE) {
            os.writeByte(Markers.DOUBLE);
            os.writeDoubleArray((double[])arr);

        } else
            throw new SerializeException("Unknown primitive type: " + itemType);
    }

    /**
     * Sequentially writes two-dimensional primitive arrays to output.
     * @param os Data output stream.
     * @param arr Two-dimensional primitive array.
     * @param itemType Primitive type.
     */
    protected void write2DimPrimitiveArray(IDataOutput os, Object arr, Class<?> itemType) {
        // Each inner row is written by the same per-row array writer as the one-dimensional case,
        // after an outer row count.
        os.writeByte(Markers.PRIM_ARRAY);

        if (itemType == Boolean.TYPE) {
            os.writeByte(Markers.BOOL);
            boolean[][] ba = (boolean[][])arr;
            os.writeInt(ba.length);
            for (int i = 0; i < ba.length; i++)
                os.writeBooleanArray(ba[i]);

        } else if (itemType == Byte.TYPE) {
            os.writeByte(Markers.BYTE);
            byte[][] ba = (byte[][])arr;
            os.writeInt(ba.length);
            for (int i = 0; i < ba.length; i++)
                os.writeByteArray(ba[i]);

        } else if (itemType == Character.TYPE) {
            os.writeByte(Markers.CHAR);
            char[][] ca = (char[][])arr;
            os.writeInt(ca.length);
            for (int i = 0; i < ca.length; i++)
                os.writeCharArray(ca[i]);

        } else if (itemType == Short.TYPE) {
            os.writeByte(Markers.SHORT);
            short[][] sa = (short[][])arr;
            os.writeInt(sa.length);
            for (int i = 0; i < sa.length; i++)
                os.writeShortArray(sa[i]);

        } else if (itemType == Integer.TYPE) {
            os.writeByte(Markers.INT);
            int[][] ia = (int[][])arr;
            os.writeInt(ia.length);
            for (int i = 0; i < ia.length; i++)
                os.writeIntArray(ia[i]);

        } else if (itemType == Long.TYPE) {
            os.writeByte(Markers.LONG);
            long[][] la = (long[][])arr;
            os.writeInt(la.length);
            for (int i = 0; i < la.length; i++)
                os.writeLongArray(la[i]);

        } else if (itemType == Float.TYPE) {
            os.writeByte(Markers.FLOAT);
            float[][] fa = (float[][])arr;
            os.writeInt(fa.length);
            for (int i = 0; i < fa.length; i++)
                os.writeFloatArray(fa[i]);

        } else if (itemType == Double.TYPE) {
            os.writeByte(Markers.DOUBLE);
            double[][] da = (double[][])arr;
            os.writeInt(da.length);
            for (int i = 0; i < da.length; i++)
                os.writeDoubleArray(da[i]);

        } else
            throw new SerializeException("This primitive type is not supported: " + itemType);
    }

    /**
     * Sequentially writes array of objects.
     * @param os Data output stream.
     * @param arr Object array.
     */
    protected void writeArrayInner(IDataOutput os, Object arr) {
        // A primitive component goes to the typed writer; a final component type cannot hold
        // subclasses, so the array is one solid group; any other component type can mix classes
        // and is split into runs.
        Class<?> componentType = arr.getClass().getComponentType();
        //noinspection IfCanBeSwitch
        if (componentType.isPrimitive())
            writePrimitiveArray(os, arr);
        else if (Modifier.isFinal(componentType.getModifiers())) {
            writeSolidArray(os, arr);
        } else {
            Object[] objArr = (Object[])arr;
            writeVariousArrayAsGroups(os, objArr, componentType);
        }
    }

    /**
     * Sequentially writes a solid array of objects.
     * @param os Data output stream.
     * @param arr Object array.
     */
    protected void writeSolidArray(IDataOutput os, Object arr) {
        os.writeByte(Markers.SOLID_ARRAY);

        // A non-null inner primitive type means a two-dimensional primitive array, which is
        // written row by row instead of element by element.
        Class<?> innerType = arr.getClass().getComponentType().getComponentType();
        if (innerType != null && innerType.isPrimitive()) {
            os.writeByte(Markers.NOT_EXIST_NULL);
            write2DimPrimitiveArray(os, arr, innerType);
            return;
        }

        // One null anywhere switches the whole array to the slower per-element layout, since the
        // typed layouts below have no way to mark a missing item.
        boolean existNull = false;
        Object[] objArr = (Object[])arr;

        for (Object o : objArr) {
            if (o == null) {
                existNull = true;
                break;
            }
        }

        if (existNull) {
            // EXIST_NULL marks items written one by one through writeObject, so each carries its
            // own tag and may be null.
            os.writeByte(Markers.EXIST_NULL);
            writeSolidArrayWithNulls(os, objArr);
        } else {
            // NOT_EXIST_NULL marks items written raw after a single header, which is why no item
            // may be null here.
            os.writeByte(Markers.NOT_EXIST_NULL);
            writeSolidArrayWithoutNulls(os, objArr);
        }
    }

    /**
     * Sequentially writes object arrays without nulls to output.
     * @param os Data output stream.
     * @param arr Object array.
     */
    protected void writeSolidArrayWithoutNulls(IDataOutput os, Object[] arr) {
        int count = arr.length;
        Class<?> componentType = arr.getClass().getComponentType();

        // The header tag equals the scalar tag for the same boxed type, and the item count
        // follows; String reuses LONG_STRING and each item still carries its own length prefix.
        if (componentType == String.class) {
            os.writeByte(Markers.LONG_STRING);
            os.writeInt(count);
            for (int i = 0; i < count; i++)
                writeString(os, (String)arr[i]);

        } else if (componentType == Boolean.class) {
            os.writeByte(Markers.BOOL_REF);
            os.writeInt(count);
            for (int i = 0; i < count; i++)
                os.writeBoolean((Boolean)arr[i]);

        } else if (componentType == Byte.class) {
            os.writeByte(Markers.BYTE_REF);
            os.writeInt(count);
            for (int i = 0; i < count; i++)
                os.writeByte((Byte)arr[i]);

        } else if (componentType == Character.class) {
            os.writeByte(Markers.CHAR_REF);
            os.writeInt(count);
            for (int i = 0; i < count; i++)
                os.writeChar((Character)arr[i]);

        } else if (componentType == Short.class) {
            os.writeByte(Markers.SHORT_REF);
            os.writeInt(count);
            for (int i = 0; i < count; i++)
                os.writeShort((Short)arr[i]);

        } else if (componentType == Integer.class) {
            os.writeByte(Markers.INT_REF);
            os.writeInt(count);
            for (int i = 0; i < count; i++)
                os.writeInt((Integer)arr[i]);

        } else if (componentType == Long.class) {
            os.writeByte(Markers.LONG_REF);
            os.writeInt(count);
            for (int i = 0; i < count; i++)
                os.writeLong((Long)arr[i]);

        } else if (componentType == Float.class) {
            os.writeByte(Markers.FLOAT_REF);
            os.writeInt(count);
            for (int i = 0; i < count; i++)
                os.writeFloat((Float)arr[i]);

        } else if (componentType == Double.class) {
            os.writeByte(Markers.DOUBLE_REF);
            os.writeInt(count);
            for (int i = 0; i < count; i++)
                os.writeDouble((Double)arr[i]);

        } else
            writeArrayOfObjects(os, arr);
    }

    /**
     * Sequentially writes object arrays with nulls to output.
     * @param os Data output stream.
     * @param arr Object array.
     */
    protected void writeSolidArrayWithNulls(IDataOutput os, Object[] arr) {
        // The header matches the null-free form, but items follow with their own tags, so a null
        // costs one byte.
        int count = arr.length;
        Class<?> componentType = arr.getClass().getComponentType();

        if (componentType == String.class) {
            os.writeByte(Markers.LONG_STRING);
            os.writeInt(count);
        } else if (componentType == Boolean.class) {
            os.writeByte(Markers.BOOL_REF);
            os.writeInt(count);
        } else if (componentType == Byte.class) {
            os.writeByte(Markers.BYTE_REF);
            os.writeInt(count);
        } else if (componentType == Character.class) {
            os.writeByte(Markers.CHAR_REF);
            os.writeInt(count);
        } else if (componentType == Short.class) {
            os.writeByte(Markers.SHORT_REF);
            os.writeInt(count);
        } else if (componentType == Integer.class) {
            os.writeByte(Markers.INT_REF);
            os.writeInt(count);
        } else if (componentType == Long.class) {
            os.writeByte(Markers.LONG_REF);
            os.writeInt(count);
        } else if (componentType == Float.class) {
            os.writeByte(Markers.FLOAT_REF);
            os.writeInt(count);
        } else if (componentType == Double.class) {
            os.writeByte(Markers.DOUBLE_REF);
            os.writeInt(count);
        } else {
            // other types write their items themselves
            writeArrayOfObjects(os, arr);
            // writeArrayOfObjects has already written every item, so the shared loop below must
            // not run again.
            return;
        }

        for (int i = 0; i < count; i++)
            writeObject(os, arr[i]);
    }

    /**
     * Sequentially writes object arrays in their own groups per type.
     * @param os Data output stream.
     * @param objArr Object array.
     * @param componentType Object array base type.
     */
    protected void writeVariousArrayAsGroups(IDataOutput os, Object[] objArr, Class<?> componentType) {
        // The base type id is written first so a reader can build an array of the declared type
        // before reading mixed-class runs.
        os.writeByte(Markers.VAR_ARRAY);

        int componentId = classIds.getId(componentType);
        os.writeInt(componentId);

        int len = objArr.length;
        os.writeInt(len);

        // Items follow as runs of consecutive equal classes; e.g. [a, a, null, b] gives a run of
        // 2, a null run of 1 and a run of 1.
        os.writeByte(1);
        for (int i = 0; i < len;) {
            SolidGroupInfo<Class<?>> solidGroup = countSameClasses(objArr, i);
            writeSolidGroup(os, objArr, i, solidGroup.count, solidGroup.type);
            // countSameClasses always returns at least 1, so the loop advances and ends at the
            // array length.
            i += solidGroup.count;
        }
    }

    /**
     * Writes solid array group.
     * @param os Data output stream.
     * @param arr Object array.
     * @param from Starting position in group array.
     * @param count Group size.
     * @param itemType Group object class.
     */
    protected void writeSolidGroup(IDataOutput os, Object[] arr, int from, int count, Class<?> itemType) {
        try {
            // A null type marks a run of nulls, written as count only.
            if (itemType == null)
                writeSolidNullGroup(os, count);
            else if (itemType.isArray()) {
                os.writeByte(Markers.VAR_ARRAY);
                os.writeInt(count);
                for (int i = from; i < from + count; i++)
                    writeArray(os, arr[i]);
            } else {
                os.writeByte(Markers.OBJECT);

                // One class id and one serializer cover the whole run, because every item in it
                // has exactly this class.
                int itemId = classIds.getId(itemType);
                os.writeInt(itemId);

                os.writeInt(count);
                IObjectSerializer ser = this.serializers.getSerializer(itemType);
                for (int i = from; i < from + count; i++)
                    ser.serialize(os, arr[i]);
            }
        } catch (Exception e) {
            // Checked failures from the id lookup or serializer are rethrown unchecked, since the
            // writer interface declares none.
            throw ErrorWrap.toRuntimeException(e);
        }
    }

    /**
     * Sequentially writes object arrays to output.
     * @param os Data output stream.
     * @param arr Object array.
     */
    protected void writeArrayOfObjects(IDataOutput os, Object[] arr) {
        os.writeByte(Markers.OBJECT);
        int id = this.classIds.getId(arr.getClass().getComponentType());
        os.writeInt(id);
        os.writeInt(arr.length);
        for (int i = 0; i < arr.length; i++)
            writeObject(os, arr[i]);
    }

    /**
     * Writes null array group.
     * @param os Data output stream.
     * @param count Number of entries in group.
     */
    protected void writeSolidNullGroup(IDataOutput os, int count) {
        os.writeByte(Markers.NULL);
        os.writeInt(count);
    }

    /**
     * Calculates number of objects of the same type in object array.
     * @param arr Object array.
     * @param from Starting index in the array.
     * @return Object structure with array group information (object quantity and object type).
     */
    protected SolidGroupInfo<Class<?>> countSameClasses(Object[] arr, int from) {
        // The start index must be within the array; the run includes it and counts onward while
        // the exact class matches, and subclasses break the run.
        SolidGroupInfo<Class<?>> solidGroupInfo = new SolidGroupInfo<>();
        //noinspection ConstantConditions
        solidGroupInfo.type = arr[from] == null ? null : arr[from].getClass();
        solidGroupInfo.count = 1;
        for (int i = from + 1; i < arr.length; i++) {
            //noinspection ConstantConditions
            Class<?> c = arr[i] == null ? null : arr[i].getClass();
            // Reference comparison works because each class has a single Class object within one
            // loader.
            if (solidGroupInfo.type != c)
                return solidGroupInfo;
            solidGroupInfo.count++;
        }
        return solidGroupInfo;
    }

    /**
     * Sequentially writes number to output.
     * @param os Data output stream.
     * @param obj Number object.
     */
    protected void writeNumber(IDataOutput os, Object obj) {
        // Any other Number, such as AtomicInteger, falls to the class-id path below.
        if (obj instanceof Byte) {    //-V 2015
            os.writeByte(Markers.BYTE_REF);
            os.writeByte(((Byte)obj).byteValue());
        } else if (obj instanceof Short) {
            os.writeByte(Markers.SHORT_REF);
            os.writeShort(((Short)obj).shortValue());
        } else if (obj instanceof Integer) {
            os.writeByte(Markers.INT_REF);
            os.writeInt((Integer)obj);
        } else if (obj instanceof Long) {
            os.writeByte(Markers.LONG_REF);
            os.writeLong((Long)obj);
        } else if (obj instanceof Float) {
            os.writeByte(Markers.FLOAT_REF);
            os.writeFloat((Float)obj);
        } else if (obj instanceof Double) {
            os.writeByte(Markers.DOUBLE_REF);
            os.writeDouble((Double)obj);
        } else if (obj instanceof BigInteger) {
            os.writeByte(Markers.BIG_INT);
            Serializer.writeBigInteger(os, (BigInteger)obj);
        } else if (obj instanceof BigDecimal) {
            os.writeByte(Markers.BIG_DECIMAL);
            Serializer.writeBigDecimal(os, (BigDecimal)obj);
        } else
            writeOtherObject(os, obj);
    }

    /**
     * Sequentially writes character to output.
     * @param os Data output stream.
     * @param value Character.
     */
    protected void writeChar(IDataOutput os, char value) {
        os.writeByte(Markers.CHAR_REF);
        os.writeChar(value);
    }

    /**
     * Sequentially writes boolean to output.
     * @param os Data output stream.
     * @param value Boolean.
     */
    protected void writeBoolean(IDataOutput os, boolean value) {
        os.writeByte(Markers.BOOL_REF);
        os.writeBoolean(value);
    }

    /**
     * Writes objects to the output by searching for the appropriate serializer.
     * @param os Data output stream.
     * @param obj Data object.
     */
    protected void writeOtherObject(IDataOutput os, Object obj) {
        // The id and serializer are both looked up before the id is written, so a lookup failure
        // leaves only the tag byte written.
        os.writeByte(Markers.OBJECT);
        Class<?> c = obj.getClass();
        try {
            int typeId = classIds.getId(c);
            IObjectSerializer ser = this.serializers.getSerializer(c);
            os.writeInt(typeId);
            ser.serialize(os, obj);
        } catch (Exception ex) {
            throw ErrorWrap.toRuntimeException(ex);
        }
    }

    /**
     * Array group contents.
     * @param <T> Type.
     */
    static class SolidGroupInfo<T> {
        /**
         * Array type.
         */
        @SuppressWarnings("WeakerAccess")
        public T type;

        /**
         * Array quantity.
         */
        @SuppressWarnings("WeakerAccess")
        public int count;
    }
}
