/*
 * Identity converter for a single type, given at construction and reported as both origin and
 * target; convert returns its argument unchanged, null included.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Immutable;

@Immutable
public class ConvertSameTypes<T> implements IDirectConvert<T, T>{
	
	protected final Class<?> type;
	
	public ConvertSameTypes(Class<?> type) {
		this.type = type;
	}

	@Override
	public Class<?> getTargetType() {
		return type;
	}

	@Override
	public Class<?> getOriginType() {
		return type;
	}

	@Override
	public T convert(T value) {
		return value;
	}

}
