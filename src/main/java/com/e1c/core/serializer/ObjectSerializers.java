/*
 * Keeps two concurrent maps, one from serializer classes to suppliers of their instances and one
 * from handled types to serializer classes, and resolves the serializer for a requested type.
 * Registering a serializer calls its static getSupportedClasses() by reflection and records each
 * listed type, and compute keeps a serializer class from being registered twice.
 */
package com.e1c.core.serializer;

import com.e1c.base.KeyValue;
import com.e1c.base.exception.ErrorWrap;
import com.e1c.base.exception.SerializeException;
import com.e1c.base.serializer.IObjectSerializer;
import com.e1c.base.serializer.IObjectSerializers;
import com.e1c.core.ClassTools;
import com.e1c.core.Lazy;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public class ObjectSerializers implements IObjectSerializers {

	protected final ConcurrentHashMap<Class<? extends IObjectSerializer>, Supplier<IObjectSerializer>> serializers;
	protected final ConcurrentHashMap<Class<?>, Class<? extends IObjectSerializer>> serializerForType;

	public ObjectSerializers() {
		serializers = new ConcurrentHashMap<>();
		serializerForType = new ConcurrentHashMap<>();
	}

	@SuppressWarnings("unchecked")
	public void addSerializer(Supplier<IObjectSerializer> serializer,
	                          Class<? extends IObjectSerializer> serializerType) {
		// When the serializer class is already present its supplier is kept and the new one
		// ignored, so the type listing is read only on first registration.
		serializers.compute(serializerType, (stype, ser) -> {
			if (ser != null) return ser;
			try {
				Method m = stype.getMethod("getSupportedClasses");
				if (m == null)
					throw new SerializeException("The serializer '" + stype.getName() +
							"' has to implement static function: Enumeration<Class<?>> getSupportedClasses().");
				// invoke with a null receiver works only for a static method; anything else ends
				// in the catch below.
				Enumeration<Class<?>> supportedClasses = (Enumeration<Class<?>>) m.invoke(null);
				addTypesForSerializer(stype, supportedClasses);
				return serializer;
			} catch (Exception e) {
				// Types recorded before a failure point to no serializer, so they are dropped.
				serializerForType.values().removeIf(v -> v == stype);
				throw ErrorWrap.toRuntimeException(e);
			}
		});
	}

	@Override
	public void addSerializer(Class<? extends IObjectSerializer> serializerType) {
		// The instance is made through the class's public no-arg constructor by newInstance when
		// the supplier is asked, not at registration.
		Lazy<IObjectSerializer> ser = new Lazy<IObjectSerializer>(serializerType::newInstance);
		addSerializer(ser, serializerType);
	}

	protected void addTypesForSerializer(Class<? extends IObjectSerializer> serializerType,
	                                     Enumeration<Class<?>> serializableTypes) {
		while (serializableTypes.hasMoreElements()) {
			Class<?> c = serializableTypes.nextElement();
			// A type already mapped to any serializer, this one included, fails the registration,
			// and the caller's catch then removes the types recorded earlier for it.
			serializerForType.compute(c, (k, v) -> {
				if (v != null)
					throw new SerializeException("Type '" + k.getName() + "' has already been registered for " +
							"serializer: " + v.getName());
				return serializerType;
			});
		}
	}

	protected void setTypesForSerializer(Class<? extends IObjectSerializer> serializerType,
	                                     Enumeration<Class<?>> serializableTypes) {
		while (serializableTypes.hasMoreElements()) {
			Class<?> c = serializableTypes.nextElement();
			// Unlike addTypesForSerializer, replaces any existing mapping without a check.
			serializerForType.compute(c, (k, v) -> serializerType);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public IObjectSerializer getSerializer(Class<?> type) throws ClassNotFoundException {
		Supplier<IObjectSerializer> ser = null;
		// A serializer class is itself a valid key: it is looked up among registered serializers
		// and registered on demand when absent.
		if (IObjectSerializer.class.isAssignableFrom(type)) {
			ser = serializers.get(type);
			if (ser != null) return ser.get();
			addSerializer((Class<? extends IObjectSerializer>) type);
			ser = serializers.get(type);
			if (ser == null) throw new ClassNotFoundException("Can not register this serializer: " + type.getName());
			return ser.get();
		}
		KeyValue<Class<?>, Class<? extends IObjectSerializer>> kv = ClassTools.findEntryByDerivedClassKey(
				serializerForType, type);
		if (kv == null) throw new ClassNotFoundException("Can not find serializer by type: " + type.getName());
		// When the matched entry's key differs from the requested type, the type is stored with
		// that same serializer, so later lookups for it find a direct entry.
		if (kv.key != type) serializerForType.put(type, kv.value);
		ser = serializers.get(kv.value);
		return ser.get();
	}

}
