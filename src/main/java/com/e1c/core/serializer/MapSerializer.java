/*
 * Writes a Map as the OBJECT marker, the class id of its concrete type, its size and then each key
 * and value, and rebuilds a map of that same concrete class from this layout. Keys and values go
 * through SerializeSupport's objWriter and objReader, so nested values use whatever serializers
 * those dispatch to.
 */
package com.e1c.core.serializer;

import com.e1c.base.exception.SerializeException;
import com.e1c.base.io.IDataInput;
import com.e1c.base.io.IDataOutput;
import com.e1c.base.serializer.IObjectSerializer;
import com.e1c.core.collection.En;
import com.e1c.core.exception.ErrorTools;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class MapSerializer implements IObjectSerializer {

	protected final SerializeSupport serializeSupport;

	public static Enumeration<Class<?>> getSupportedClasses() {
		return En.fromArray(Map.class);
	}

	public MapSerializer(SerializeSupport serializeSupport) {
		this.serializeSupport = Objects.requireNonNull(serializeSupport);
	}

	@Override
	public Object deserialize(IDataInput in) {
		byte m = in.readByte();
		if (m == Serializer.Markers.NULL) return null;

		Serializer.checkMarker(m, Serializer.Markers.OBJECT);

		int mapTypeId = in.readInt();
		Class<?> mapType = serializeSupport.classIds.getClass(mapTypeId);
		int mapSize = in.readInt();

		Map map;
		try {
			// A constructor taking an int is tried first, with the stored size as its capacity; a
			// class without one falls back to its no-arg constructor, and any other reflective
			// failure is wrapped.
			Constructor ctor = mapType.getConstructor(int.class);
			map = (Map) ctor.newInstance(mapSize);
		} catch (NoSuchMethodException e) {
			try {
				map = (Map) mapType.newInstance();
			} catch (InstantiationException | IllegalAccessException ex) {
				throw ErrorTools.smartWrap(ex);
			}
		} catch (IllegalAccessException | InstantiationException | InvocationTargetException e) {
			throw ErrorTools.smartWrap(e);
		}
		for (int i = 0; i < mapSize; i++) {
			Object key = serializeSupport.objReader.readObject(in);
			Object value = serializeSupport.objReader.readObject(in);
			// Pairs are re-inserted in stored order, so if two keys are equal in the new map, the
			// later pair's value is kept.
			map.put(key, value);
		}
		return map;
	}

	@Override
	public void serialize(IDataOutput out, Object obj) {
		if (obj == null) {
			out.writeByte(Serializer.Markers.NULL);
			return;
		} else {
			out.writeByte(Serializer.Markers.OBJECT);
		}
		if (!(obj instanceof Map)) throw new SerializeException("The argument 'obj' must implements interface Map.");
		Map map = (Map) obj;
		Class<?> mapType = map.getClass();
		int mapTypeId = serializeSupport.classIds.getId(mapType);
		int mapSize = map.size();
		out.writeInt(mapTypeId);
		out.writeInt(mapSize);

		Set<Map.Entry> entries = map.entrySet();
		// Entries go out in the map's own iteration order, which is the order deserialize puts
		// them back.
		for (Map.Entry entry : entries) {
			serializeSupport.objWriter.writeObject(out, entry.getKey());
			serializeSupport.objWriter.writeObject(out, entry.getValue());
		}
	}

}
