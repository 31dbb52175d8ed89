/*
 * Converts an Object to a Long. Numbers go through longValue, which truncates a Double 3.99 to 3.
 * Text goes to a loyal string parser that is created on first use and kept in the field. Null and
 * any other type raise ConvertException.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.meta.Stateless;

@Stateless
public class ConvertObjectToLong implements IDirectConvert<Object, Long> {

	ConvertStringToLongLoyal strToLong = null;

	@Override
	public Class<?> getTargetType() {
		return Long.class;
	}

	@Override
	public Class<?> getOriginType() {
		return Object.class;
	}

	@Override
	public Long convert(Object value) {
		if (value instanceof Number) {
			return ((Number)value).longValue();
		}
		if (value instanceof CharSequence) {
			String str = value.toString();
			if (strToLong == null)
				strToLong = new ConvertStringToLongLoyal();
			return strToLong.convert(str);
		}

		throw new ConvertException(value, getOriginType(), getTargetType(), null);
	}

}
