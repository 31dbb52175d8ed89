/*
 * Decodes values from an IDataInput by reading a leading marker byte and dispatching on it to
 * strings, boxed primitives, big numbers, several array layouts or, for OBJECT, to the serializer
 * registered for a class id. Class ids become classes through IClassIds and serializers through
 * IObjectSerializers, both fixed at construction. The array readers nest: readObject hands array
 * markers to readVariousArray, readSolidArray or readPrimitiveArrayInner, and these call back into
 * readObject or readArray for elements. The reader keeps no mutable state of its own, and each
 * call works only on the input it is given.
 */
package com.e1c.core.serializer;

import com.e1c.base.exception.ErrorWrap;
import com.e1c.base.exception.SerializeException;
import com.e1c.base.io.IDataInput;
import com.e1c.base.serializer.IClassIds;
import com.e1c.base.serializer.IObjectReader;
import com.e1c.base.serializer.IObjectSerializer;
import com.e1c.base.serializer.IObjectSerializers;
import com.e1c.core.serializer.Serializer.Markers;
import com.e1c.meta.Threadsafe;

import java.lang.reflect.Array;
import java.util.Objects;

@Threadsafe
public class ObjectReader implements IObjectReader {

	protected final IClassIds classIds;
	protected final IObjectSerializers serializers;

	public ObjectReader(IClassIds classIds, IObjectSerializers serializers) {
		this.classIds = Objects.requireNonNull(classIds);
		this.serializers = Objects.requireNonNull(serializers);
	}

	/**
	 * Accepts only the NULL marker and returns null; any other byte throws, and by then that byte
	 * has already been consumed.
	 */
	public Object readNull(IDataInput di) {
		byte b = di.readByte();
		if (b != Markers.NULL)
			throw new SerializeException("Could not resolve type by marker '" + b + "'");
		return null;
	}


	/**
	 * Each value is one marker byte followed by its payload, and boxed markers come back
	 * autoboxed, e.g. INT_REF followed by an int yields an Integer; an unknown marker throws with
	 * the byte in the message.
	 */
	@Override
	public Object readObject(IDataInput di) {
		byte b = di.readByte();
		switch (b) {
			case Markers.NULL:
				return null;
			case Markers.OBJECT:
				return readOtherObject(di);
			case Markers.SHORT_STRING:
				return di.readShortUtf();
			case Markers.LONG_STRING:
				return di.readLongUtf();
			case Markers.VAR_ARRAY:
				return readVariousArray(di);
			case Markers.SOLID_ARRAY:
				return readSolidArray(di);
			case Markers.PRIM_ARRAY:
				return readPrimitiveArrayInner(di);

			case Markers.BYTE_REF:
				return di.readByte();
			case Markers.BOOL_REF:
				return di.readBoolean();
			case Markers.SHORT_REF:
				return di.readShort();
			case Markers.CHAR_REF:
				return di.readChar();
			case Markers.INT_REF:
				return di.readInt();
			case Markers.LONG_REF:
				return di.readLong();
			case Markers.FLOAT_REF:
				return di.readFloat();
			case Markers.DOUBLE_REF:
				return di.readDouble();
			case Markers.BIG_INT:
				return Serializer.readBigInteger(di);
			case Markers.BIG_DECIMAL:
				return Serializer.readBigDecimal(di);
			default:
				throw new SerializeException("Could not resolve type by marker '" + b + "'");
		}
	}

	/**
	 * Narrower form of readObject for places where only a string or null may appear, such as the
	 * elements of a string array.
	 */
	public String readString(IDataInput di) {
		byte b = di.readByte();
		switch (b) {
			case Markers.NULL:
				return null;
			case Markers.SHORT_STRING:
				return di.readShortUtf();
			case Markers.LONG_STRING:
				return di.readLongUtf();
			default:
				throw new SerializeException("Could not resolve type by marker '" + b + "'");
		}
	}

	/**
	 * Accepts only the three array markers, so a nested array element cannot be a scalar or null.
	 */
	public Object readArray(IDataInput di) {
		byte itemType = di.readByte();
		switch (itemType) {
			case Markers.VAR_ARRAY:
				return readVariousArray(di);
			case Markers.SOLID_ARRAY:
				return readSolidArray(di);
			case Markers.PRIM_ARRAY:
				return readPrimitiveArrayInner(di);
			default:
				throw new SerializeException("Could not resolve type by marker '" + itemType + "'");
		}
	}

	public Object readPrimitiveArray(IDataInput di) {
		byte itemType = di.readByte();
		switch (itemType) {
			case Markers.PRIM_ARRAY:
				return readPrimitiveArrayInner(di);
			default:
				throw new SerializeException("Could not resolve type by marker '" + itemType + "'");
		}
	}


	/**
	 * Called after PRIM_ARRAY has been consumed: the next byte names the element type, and
	 * IDataInput reads the whole array in one call, giving a primitive array such as int[].
	 */
	protected Object readPrimitiveArrayInner(IDataInput di) {
		byte itemType = di.readByte();
		switch (itemType) {
			case Markers.BYTE:
				return di.readByteArray();
			case Markers.BOOL:
				return di.readBooleanArray();
			case Markers.SHORT:
				return di.readShortArray();
			case Markers.CHAR:
				return di.readCharArray();
			case Markers.INT:
				return di.readIntArray();
			case Markers.LONG:
				return di.readLongArray();
			case Markers.FLOAT:
				return di.readFloatArray();
			case Markers.DOUBLE:
				return di.readDoubleArray();
			default:
				throw new SerializeException("Could not resolve type by marker '" + itemType + "'");
		}
	}


	/**
	 * Layout is an element type byte, a row count, then each row as a primitive array, so rows may
	 * differ in length; within this class it is reached only from readSolidArrayWithoutNulls under
	 * PRIM_ARRAY.
	 */
	protected Object read2DimPrimitiveArray(IDataInput di) {
		int type = di.readByte();
		int len = di.readInt();
		switch (type) {
			case Markers.BYTE:
				byte[][] ba = new byte[len][];
				for (int i = 0; i < len; i++) ba[i] = di.readByteArray();
				return ba;
			case Markers.BOOL:
				boolean[][] ba0 = new boolean[len][];
				for (int i = 0; i < len; i++) ba0[i] = di.readBooleanArray();
				return ba0;
			case Markers.SHORT:
				short[][] sa = new short[len][];
				for (int i = 0; i < len; i++) sa[i] = di.readShortArray();
				return sa;
			case Markers.CHAR:
				char[][] ca = new char[len][];
				for (int i = 0; i < len; i++) ca[i] = di.readCharArray();
				return ca;
			case Markers.INT:
				int[][] ia = new int[len][];
				for (int i = 0; i < len; i++) ia[i] = di.readIntArray();
				return ia;
			case Markers.LONG:
				long[][] la = new long[len][];
				for (int i = 0; i < len; i++) la[i] = di.readLongArray();
				return la;
			case Markers.FLOAT:
				float[][] fa = new float[len][];
				for (int i = 0; i < len; i++) fa[i] = di.readFloatArray();
				return fa;
			case Markers.DOUBLE:
				double[][] da = new double[len][];
				for (int i = 0; i < len; i++) da[i] = di.readDoubleArray();
				return da;
			default:
				throw new SerializeException("Could not resolve type by marker '" + type + "'");
		}
	}

	/**
	 * The flag byte picks the element encoding: when nulls may occur, each element carries its own
	 * marker; when they cannot, elements are bare values.
	 */
	protected Object readSolidArray(IDataInput di) {
		byte itemType = di.readByte();
		switch (itemType) {
			case Markers.EXIST_NULL:
				return readSolidArrayWithNulls(di);
			case Markers.NOT_EXIST_NULL:
				return readSolidArrayWithoutNulls(di);
			default:
				throw new SerializeException("Could not resolve type by marker '" + itemType + "'");
		}
	}

	/**
	 * Elements are read through readObject, so each may be NULL; the marker only fixes the
	 * component type, e.g. INT_REF gives an Integer[] whose slots can hold null.
	 */
	protected Object readSolidArrayWithNulls(IDataInput di) {
		byte itemType = di.readByte();
		switch (itemType) {
			case Markers.OBJECT:
				return readArrayOfObjects(di);
			// Both string markers give the same String[], since each element's own marker decides
			// short or long encoding.
			case Markers.SHORT_STRING:
			case Markers.LONG_STRING:
				return readStringArray(di);
			case Markers.BYTE_REF:
				return readArrayOfObjects(di, Byte.class);
			case Markers.BOOL_REF:
				return readArrayOfObjects(di, Boolean.class);
			case Markers.SHORT_REF:
				return readArrayOfObjects(di, Short.class);
			case Markers.CHAR_REF:
				return readArrayOfObjects(di, Character.class);
			case Markers.INT_REF:
				return readArrayOfObjects(di, Integer.class);
			case Markers.LONG_REF:
				return readArrayOfObjects(di, Long.class);
			case Markers.FLOAT_REF:
				return readArrayOfObjects(di, Float.class);
			case Markers.DOUBLE_REF:
				return readArrayOfObjects(di, Double.class);
			default:
				throw new SerializeException("Could not resolve type by marker '" + itemType + "'");
		}
	}

	/**
	 * Elements carry no marker, so nulls cannot appear, yet boxed markers still produce boxed
	 * arrays such as Integer[] filled from raw values.
	 */
	protected Object readSolidArrayWithoutNulls(IDataInput di) {
		byte itemType = di.readByte();
		switch (itemType) {
			case Markers.OBJECT:
				return readArrayOfObjects(di);
			case Markers.SHORT_STRING:
			case Markers.LONG_STRING:
				return readStringArray(di);
			case Markers.BYTE_REF:
				return readByteArray(di);
			case Markers.BOOL_REF:
				return readBooleanArray(di);
			case Markers.SHORT_REF:
				return readShortArray(di);
			case Markers.CHAR_REF:
				return readCharArray(di);
			case Markers.INT_REF:
				return readIntArray(di);
			case Markers.LONG_REF:
				return readLongArray(di);
			case Markers.FLOAT_REF:
				return readFloatArray(di);
			case Markers.DOUBLE_REF:
				return readDoubleArray(di);
			// Here PRIM_ARRAY means an array of primitive arrays, e.g. int[][].
			case Markers.PRIM_ARRAY:
				return read2DimPrimitiveArray(di);
			default:
				throw new SerializeException("Could not resolve type by marker '" + itemType + "'");
		}
	}

	/**
	 * Layout is the component class id, the length, then a sub-type byte: 0 stores each element
	 * with its own marker, 1 stores runs of elements as groups. The array is allocated with the
	 * stored component type before any element is read, so an element not assignable to it makes
	 * Array.set throw.
	 */
	protected Object readVariousArray(IDataInput di) {
		int classId = di.readInt();
		int len = di.readInt();

		Class<?> componentType = classIds.getClass(classId);

		Object arr = Array.newInstance(componentType, len);

		byte subType = di.readByte();
		switch (subType) {
			case 0:
				readVariousArrayAsSingleObjects(di, arr, len);
				break;
			case 1:
				readVariousArrayAsGroups(di, arr, len);
				break;
			default:
				throw new SerializeException("Could not resolve type by marker '" + subType + "'");
		}

		return arr;
	}

	protected void readVariousArrayAsSingleObjects(IDataInput di, Object arr, int count) {
		for (int i = 0; i < count; i++) Array.set(arr, i, readObject(di));
	}

	/**
	 * Each group reports how many slots it filled and the index moves on by that much; e.g. for
	 * length 5, a NULL group of 2 then an OBJECT group of 3 take i from 0 to 2 to 5. A group
	 * running past the array's end makes Array.set throw.
	 */
	protected void readVariousArrayAsGroups(IDataInput di, Object arr, int count) {
		for (int i = 0; i < count; ) {
			int groupLen = readSolidGroup(di, arr, i);
			i += groupLen;
		}
	}

	/**
	 * @return The number that shows how much elements added
	 * to array by current group
	 */
	protected int readSolidGroup(IDataInput di, Object arr, int off) {
		byte groupType = di.readByte();
		switch (groupType) {
			case Markers.NULL:
				return readSolidNullGroup(di, arr, off);
			// All elements of an OBJECT group share one class id, so the serializer is looked up
			// once and then called once per element, each call reading that element's payload.
			case Markers.OBJECT:
				try {
					int classId = di.readInt();
					int len = di.readInt();
					Class<?> c = classIds.getClass(classId);
					IObjectSerializer ser = serializers.getSerializer(c);
					for (int i = off; i < off + len; i++) Array.set(arr, i, ser.deserialize(di));
					return len;
				} catch (Exception e) {
					throw ErrorWrap.toRuntimeException(e);
				}
			// A VAR_ARRAY group holds nested arrays, each opening with its own array marker, which
			// readArray reads.
			case Markers.VAR_ARRAY:
				int len = di.readInt();
				for (int i = off; i < off + len; i++) Array.set(arr, i, readArray(di));
				return len;
			default:
				throw new SerializeException("Could not resolve type '" + groupType + "'");
		}
	}

	/**
	 * A run of nulls is stored as a count alone; the slots are still set explicitly, one by one.
	 */
	protected int readSolidNullGroup(IDataInput di, Object arr, int off) {
		int len = di.readInt();
		for (int i = off; i < off + len; i++) Array.set(arr, i, null);
		return len;
	}

	/**
	 * Reads the component class id, then uses the typed overload, so the element layout is the
	 * same.
	 */
	protected Object readArrayOfObjects(IDataInput di) {
		int classId = di.readInt();
		Class<?> componentType = classIds.getClass(classId);
		return readArrayOfObjects(di, componentType);
	}

	/**
	 * The length comes first, then each element through readObject, so elements may be null or any
	 * subtype the component type accepts.
	 */
	protected Object readArrayOfObjects(IDataInput di, Class<?> componentType) {
		int len = di.readInt();

		Object arr = Array.newInstance(componentType, len);
		for (int i = 0; i < len; i++) Array.set(arr, i, readObject(di));
		return arr;
	}


	/**
	 * The class id after OBJECT picks the serializer, which reads the rest of the payload; any
	 * exception, checked or not, goes through ErrorWrap.toRuntimeException.
	 */
	protected Object readOtherObject(IDataInput di) {
		try {
			int id = di.readInt();
			Class<?> c = classIds.getClass(id);
			IObjectSerializer ser = serializers.getSerializer(c);
			return ser.deserialize(di);
		} catch (Exception ex) {
			throw ErrorWrap.toRuntimeException(ex);
		}
	}


	protected String[] readStringArray(IDataInput di) {
		int len = di.readInt();
		String[] ss = new String[len];
		for (int i = 0; i < len; i++) ss[i] = readString(di);
		return ss;
	}


	/**
	 * These static helpers read a length and then that many bare values with no markers, returning
	 * boxed arrays; readSolidArrayWithoutNulls uses them.
	 */
	public static Boolean[] readBooleanArray(IDataInput di) {
		int len = di.readInt();
		Boolean[] ba = new Boolean[len];
		for (int i = 0; i < len; i++) ba[i] = di.readBoolean();
		return ba;
	}

	public static Byte[] readByteArray(IDataInput di) {
		int len = di.readInt();
		Byte[] by = new Byte[len];
		for (int i = 0; i < len; i++) by[i] = di.readByte();
		return by;
	}

	public static Character[] readCharArray(IDataInput di) {
		int len = di.readInt();
		Character[] ca = new Character[len];
		for (int i = 0; i < len; i++) ca[i] = di.readChar();
		return ca;
	}

	public static Short[] readShortArray(IDataInput di) {
		int len = di.readInt();
		Short[] sa = new Short[len];
		for (int i = 0; i < len; i++) sa[i] = di.readShort();
		return sa;
	}

	public static Integer[] readIntArray(IDataInput di) {
		int len = di.readInt();
		Integer[] ia = new Integer[len];
		for (int i = 0; i < len; i++) ia[i] = di.readInt();
		return ia;
	}

	public static Long[] readLongArray(IDataInput di) {
		int len = di.readInt();
		Long[] la = new Long[len];
		for (int i = 0; i < len; i++) la[i] = di.readLong();
		return la;
	}

	public static Float[] readFloatArray(IDataInput di) {
		int len = di.readInt();
		Float[] fa = new Float[len];
		for (int i = 0; i < len; i++) fa[i] = di.readFloat();
		return fa;
	}

	public static Double[] readDoubleArray(IDataInput di) {
		int len = di.readInt();
		Double[] da = new Double[len];
		for (int i = 0; i < len; i++) da[i] = di.readDouble();
		return da;
	}

}
