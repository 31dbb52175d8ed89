package com.e1c.core.serializer;

import com.e1c.base.exception.ErrorWrap;
import com.e1c.base.exception.SerializeException;
import com.e1c.base.io.IDataInput;
import com.e1c.base.serializer.IClassIds;
import com.e1c.base.serializer.IObjectReader;
import com.e1c.base.serializer.IObjectSerializer;
import com.e1c.base.serializer.IObjectSerializers;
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

	public Object readNull(IDataInput di) {
		byte b = di.readByte();
		if (b != 0)
			throw new SerializeException("Could not resolve type by marker '" + b + "'");
		return null;
	}


	@Override
	public Object readObject(IDataInput di) {
		byte b = di.readByte();
		switch (b) {
			case 0:
				return null;
			case 1:
				return readOtherObject(di);
			case 2:
				return di.readShortUtf();
			case 3:
				return di.readLongUtf();
			case 4:
				return readVariousArray(di);
			case 5:
				return readSolidArray(di);
			case 6:
				return readPrimitiveArrayInner(di);

			case 32:
				return di.readByte();
			case 33:
				return di.readBoolean();
			case 34:
				return di.readShort();
			case 35:
				return di.readChar();
			case 36:
				return di.readInt();
			case 37:
				return di.readLong();
			case 38:
				return di.readFloat();
			case 39:
				return di.readDouble();
			case 40:
				return Serializer.readBigInteger(di);
			case 41:
				return Serializer.readBigDecimal(di);
			default:
				throw new SerializeException("Could not resolve type by marker '" + b + "'");
		}
	}

	public String readString(IDataInput di) {
		byte b = di.readByte();
		switch (b) {
			case 0:
				return null;
			case 2:
				return di.readShortUtf();
			case 3:
				return di.readLongUtf();
			default:
				throw new SerializeException("Could not resolve type by marker '" + b + "'");
		}
	}

	public Object readArray(IDataInput di) {
		byte itemType = di.readByte();
		switch (itemType) {
			case 4:
				return readVariousArray(di);
			case 5:
				return readSolidArray(di);
			case 6:
				return readPrimitiveArrayInner(di);
			default:
				throw new SerializeException("Could not resolve type by marker '" + itemType + "'");
		}
	}

	public Object readPrimitiveArray(IDataInput di) {
		byte itemType = di.readByte();
		switch (itemType) {
			case 6:
				return readPrimitiveArrayInner(di);
			default:
				throw new SerializeException("Could not resolve type by marker '" + itemType + "'");
		}
	}


	protected Object readPrimitiveArrayInner(IDataInput di) {
		byte itemType = di.readByte();
		switch (itemType) {
			case 16:
				return di.readByteArray();
			case 17:
				return di.readBooleanArray();
			case 18:
				return di.readShortArray();
			case 19:
				return di.readCharArray();
			case 20:
				return di.readIntArray();
			case 21:
				return di.readLongArray();
			case 22:
				return di.readFloatArray();
			case 23:
				return di.readDoubleArray();
			default:
				throw new SerializeException("Could not resolve type by marker '" + itemType + "'");
		}
	}


	protected Object read2DimPrimitiveArray(IDataInput di) {
		int type = di.readByte();
		int len = di.readInt();
		switch (type) {
			case 16:
				byte[][] ba = new byte[len][];
				for (int i = 0; i < len; i++) ba[i] = di.readByteArray();
				return ba;
			case 17:
				boolean[][] ba0 = new boolean[len][];
				for (int i = 0; i < len; i++) ba0[i] = di.readBooleanArray();
				return ba0;
			case 18:
				short[][] sa = new short[len][];
				for (int i = 0; i < len; i++) sa[i] = di.readShortArray();
				return sa;
			case 19:
				char[][] ca = new char[len][];
				for (int i = 0; i < len; i++) ca[i] = di.readCharArray();
				return ca;
			case 20:
				int[][] ia = new int[len][];
				for (int i = 0; i < len; i++) ia[i] = di.readIntArray();
				return ia;
			case 21:
				long[][] la = new long[len][];
				for (int i = 0; i < len; i++) la[i] = di.readLongArray();
				return la;
			case 22:
				float[][] fa = new float[len][];
				for (int i = 0; i < len; i++) fa[i] = di.readFloatArray();
				return fa;
			case 23:
				double[][] da = new double[len][];
				for (int i = 0; i < len; i++) da[i] = di.readDoubleArray();
				return da;
			default:
				throw new SerializeException("Could not resolve type by marker '" + type + "'");
		}
	}

	protected Object readSolidArray(IDataInput di) {
		byte itemType = di.readByte();
		switch (itemType) {
			case 65:
				return readSolidArrayWithNulls(di);
			case 66:
				return readSolidArrayWithoutNulls(di);
			default:
				throw new SerializeException("Could not resolve type by marker '" + itemType + "'");
		}
	}

	protected Object readSolidArrayWithNulls(IDataInput di) {
		byte itemType = di.readByte();
		switch (itemType) {
			case 1:
				return readArrayOfObjects(di);
			case 2:
			case 3:
				return readStringArray(di);
			case 32:
				return readArrayOfObjects(di, Byte.class);
			case 33:
				return readArrayOfObjects(di, Boolean.class);
			case 34:
				return readArrayOfObjects(di, Short.class);
			case 35:
				return readArrayOfObjects(di, Character.class);
			case 36:
				return readArrayOfObjects(di, Integer.class);
			case 37:
				return readArrayOfObjects(di, Long.class);
			case 38:
				return readArrayOfObjects(di, Float.class);
			case 39:
				return readArrayOfObjects(di, Double.class);
			default:
				throw new SerializeException("Could not resolve type by marker '" + itemType + "'");
		}
	}

	protected Object readSolidArrayWithoutNulls(IDataInput di) {
		byte itemType = di.readByte();
		switch (itemType) {
			case 1:
				return readArrayOfObjects(di);
			case 2:
			case 3:
				return readStringArray(di);
			case 32:
				return readByteArray(di);
			case 33:
				return readBooleanArray(di);
			case 34:
				return readShortArray(di);
			case 35:
				return readCharArray(di);
			case 36:
				return readIntArray(di);
			case 37:
				return readLongArray(di);
			case 38:
				return readFloatArray(di);
			case 39:
				return readDoubleArray(di);
			case 6:
				return read2DimPrimitiveArray(di);
			default:
				throw new SerializeException("Could not resolve type by marker '" + itemType + "'");
		}
	}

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
			case 0:
				return readSolidNullGroup(di, arr, off);
			case 1:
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
			case 4:
				int len = di.readInt();
				for (int i = off; i < off + len; i++) Array.set(arr, i, readArray(di));
				return len;
			default:
				throw new SerializeException("Could not resolve type '" + groupType + "'");
		}
	}

	protected int readSolidNullGroup(IDataInput di, Object arr, int off) {
		int len = di.readInt();
		for (int i = off; i < off + len; i++) Array.set(arr, i, null);
		return len;
	}

	protected Object readArrayOfObjects(IDataInput di) {
		int classId = di.readInt();
		Class<?> componentType = classIds.getClass(classId);
		return readArrayOfObjects(di, componentType);
	}

	protected Object readArrayOfObjects(IDataInput di, Class<?> componentType) {
		int len = di.readInt();

		Object arr = Array.newInstance(componentType, len);
		for (int i = 0; i < len; i++) Array.set(arr, i, readObject(di));
		return arr;
	}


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
