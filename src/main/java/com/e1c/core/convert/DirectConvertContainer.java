/*
 * Keeps IDirectConvert instances and finds them by origin and target class. Registration writes a
 * converter into the nested fromTo map, and also into fromText or toText when a side is String,
 * each time under the class and under its primitive counterpart from Obj.getPrimitiveType. Each
 * lookup goes through ClassTools.findEntryByDerivedClassKey. When the entry it finds is keyed by a
 * class other than the one requested, the lookup stores the converter again under the exact class.
 * All maps are ConcurrentHashMap instances.
 */
package com.e1c.core.convert;

import com.e1c.base.KeyValue;
import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.convert.INeedDirectConvert;
import com.e1c.base.convert.INeedTextConvert;
import com.e1c.base.exception.ErrorWrap;
import com.e1c.base.exception.ObjectNotFoundException;
import com.e1c.core.ClassTools;
import com.e1c.core.Obj;
import com.e1c.meta.Threadsafe;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Threadsafe
public class DirectConvertContainer implements INeedTextConvert, INeedDirectConvert {
	/**
	 * Converters from String, keyed by target class; findConverter reads only this map when the
	 * origin is String.
	 */
	protected final Map<Class<?>, IDirectConvert> fromText = new ConcurrentHashMap<>();
	/**
	 * Converters to String, keyed by origin class; used only when the target is String.
	 */
	protected final Map<Class<?>, IDirectConvert> toText = new ConcurrentHashMap<>();
	protected final Map<Class<?>, Map<Class<?>, IDirectConvert>> fromTo = new ConcurrentHashMap<>();

	/**
	 * See {@link INeedTextConvert#fromText}
	 */
	@Override
	public <TTo> IDirectConvert<String, TTo> fromText(Class<?> toType) {
		@SuppressWarnings("unchecked")
		IDirectConvert<String, TTo> convert = (IDirectConvert<String, TTo>)findFromText(toType);
		// Unlike findFromText, this method treats a missing converter as an error and does not
		// return null.
		if (convert == null) {
			throw new ObjectNotFoundException("Cannot find converter IDirectConvert<String, " + toType + ">");
		}
		return convert; 
	}

	public <TFrom> IDirectConvert<TFrom, String> toText(Class<?> fromType) {
		@SuppressWarnings("unchecked")
		IDirectConvert<TFrom, String> convert = (IDirectConvert<TFrom, String>) findToText(fromType);
		if (convert == null) {
			throw new ObjectNotFoundException("Cannot find IDirectConvert for String <- " + fromType);
		}
		return convert;
	}
	
	@SuppressWarnings("unchecked")
	public <TFrom, TTo> IDirectConvert<TFrom, TTo> findConverter(Class<?> fromType, Class<?> toType) {
		// If both types are String, this branch answers from fromText, so the identity branch
		// below is never reached for String.
		if (String.class == fromType) {
			return (IDirectConvert) findFromText(toType);
		}
		
		if (String.class == toType) {
			return (IDirectConvert) findToText(fromType);
		}
		
		// Any other identical pair gets a fresh ConvertSameTypes on each call, and the maps are
		// neither read nor changed.
		if (fromType == toType) {
			return (IDirectConvert) new ConvertSameTypes<TFrom>(fromType);
		}
		
		KeyValue<Class<?>, Map<Class<?>, IDirectConvert>> toTypeMap = ClassTools.findEntryByDerivedClassKey(fromTo, fromType);
		if (null == toTypeMap) {
			return null;
		}
		
		// A match that came through a supertype is cached under the exact class so later lookups
		// hit it directly; as a copy, so converters registered later for the exact class stay out
		// of the supertype's map.
		if (toTypeMap.key != fromType) {
			fromTo.put(fromType, new ConcurrentHashMap<>(toTypeMap.value));
		}
		
		// An indirect target match is stored under toType in the matched inner map
		// toTypeMap.value, not in the copy just put into fromTo.
		KeyValue<Class<?>, IDirectConvert> conv = ClassTools.findEntryByDerivedClassKey(toTypeMap.value, toType);
		if (null == conv) {
			return null;
		}
		
		if (conv.key != toType) {
			toTypeMap.value.put(toType, conv.value);
		}
		
		try {
			return (IDirectConvert<TFrom, TTo>)conv.value;
		} catch (Exception ex) {
			throw ErrorWrap.toRuntimeException(ex);
		}
	}

	/**
	 * Returns null when nothing matches. An indirect match is registered again under fromType
	 * through registerToText, which also adds fromType's primitive counterpart.
	 */
	public <TFrom> IDirectConvert<TFrom, String> findToText(Class<?> fromType) {
		KeyValue<Class<?>, IDirectConvert> conv = ClassTools.findEntryByDerivedClassKey(toText, fromType);
		if (null == conv) {
			return null;
		}
		
		if (conv.key != fromType) {
			registerToText(conv.value, fromType);
		}
		
		try {
			return (IDirectConvert<TFrom, String>)conv.value;
		} catch (Exception ex) {
			throw ErrorWrap.toRuntimeException(ex);
		}
	}
	
	public <TTo> IDirectConvert<String, TTo> findFromText(Class<?> toType) {
		KeyValue<Class<?>, IDirectConvert> conv = ClassTools.findEntryByDerivedClassKey(fromText, toType);
		if (null == conv) {
			return null;
		}
		
		if (conv.key != toType) {
			registerFromText(conv.value, toType);
		}
		
		try {
			return (IDirectConvert<String, TTo>)conv.value;
		} catch (Exception ex) {
			throw ErrorWrap.toRuntimeException(ex);
		}
	}
	
	/**
	 * Throws ObjectNotFoundException with both simple class names when findConverter returns null,
	 * which includes String-side misses.
	 */
	public <TFrom, TTo> IDirectConvert<TFrom, TTo> getConverter(Class<?> fromType, Class<?> toType) throws ObjectNotFoundException {
		IDirectConvert<TFrom, TTo> convert = findConverter(fromType, toType);
		if (null == convert) {
			throw new ObjectNotFoundException(String.format("Cannot find IDirectConvert for converting %s to %s.", fromType.getSimpleName(), toType.getSimpleName()));
		}
		return convert;
	}

	/**
	 * Register an {@link IDirectConvert}.
	 */
	public DirectConvertContainer register(IDirectConvert convert) {
		Class<?> fromType = convert.getOriginType();
		Class<?> toType = convert.getTargetType();
		return register(convert, fromType, toType);
	}

	/**
	 * Register a new {@link IDirectConvert} for custom origin and target types.
	 * 
	 * @param convert The converter.
	 * @param fromType Origin type.
	 * @param toType Target type.
	 * @return this
	 */
	public DirectConvertContainer register(IDirectConvert convert, Class<?> fromType, Class<?> toType) {
		if (null == convert || null == fromType || null == toType) {
			throw new NullPointerException();
		}

		Class<?> convFromType = convert.getOriginType();
		// fromType must be the converter's origin or a subtype of it, so the converter can take
		// every value registered under it; for example, a Number-origin converter may be
		// registered for Integer, but not the reverse.
		if (!convFromType.isAssignableFrom(fromType)) {
			throw new IllegalArgumentException("fromType must be assignable to convert.getOriginType()");
		}

		Class<?> convToType = convert.getTargetType();
		// toType must be the converter's target or a supertype of it, so ConvertStringToInteger
		// may be registered with toType Number but not with toType String.
		if (!toType.isAssignableFrom(convToType)) {
			throw new IllegalArgumentException("convert.getTargetType() must be assignable to toType");
		}

		if (fromType == String.class) {
			registerFromText(convert, toType);
		}
		if (toType == String.class) {
			registerToText(convert, fromType);
		}
		
		Class<?> fromPrimitiveType = Obj.getPrimitiveType(fromType);
		Class<?> toPrimitiveType = Obj.getPrimitiveType(toType);
		
		// Stores up to four pairs: (from, to), (from, primitive to), (primitive from, to) and both
		// primitives. A pair is skipped when its primitive counterpart is null, and an existing
		// converter for a pair is replaced.
		Map<Class<?>, IDirectConvert> toTypeMap = getToTypeMap(fromType);
		toTypeMap.put(toType, convert);
		if (null != toPrimitiveType) {
			toTypeMap.put(toPrimitiveType, convert);
		}
		if (fromPrimitiveType != null) {
			Map<Class<?>, IDirectConvert> subMap = getToTypeMap(fromPrimitiveType);
			subMap.put(toType, convert);
			if (null != toPrimitiveType) {
				subMap.put(toPrimitiveType, convert);
			}
		}
		return this;
	}
	
	protected Map<Class<?>, IDirectConvert> getToTypeMap(Class<?> fromType) {
		// computeIfAbsent creates each inner map at most once per key, so concurrent registrations
		// for one origin share a single inner map.
		return fromTo.computeIfAbsent(fromType, k -> new ConcurrentHashMap<>());
	}

	protected DirectConvertContainer registerFromText(IDirectConvert convert, Class<?> toType) {
		fromText.put(toType, convert);
		Class<?> primitiveType = Obj.getPrimitiveType(toType);
		if (primitiveType != null) {
			fromText.put(primitiveType, convert);
		}
		return this;
	}
	

	protected DirectConvertContainer registerToText(IDirectConvert convert, Class<?> fromType) {
		toText.put(fromType, convert);
		Class<?> primitiveType = Obj.getPrimitiveType(fromType);
		if (primitiveType != null) {
			toText.put(primitiveType, convert);
		}
		return this;
	}
}
