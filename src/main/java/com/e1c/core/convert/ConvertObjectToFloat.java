/*
 * Converts an Object to a Float. Numbers narrow through floatValue, so a Double 1e40 becomes
 * Infinity. Text goes to a ConvertStringToFloat created on first use, which throws
 * ConvertException on bad input. Null and any other type also raise ConvertException.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.meta.Stateless;

@Stateless
public class ConvertObjectToFloat implements IDirectConvert<Object, Float> {

	ConvertStringToFloat strToFloat = null;

	@Override
	public Class<?> getTargetType() {
		return Float.class;
	}

	@Override
	public Class<?> getOriginType() {
		return Object.class;
	}

	@Override
	public Float convert(Object value) {
		if (value instanceof Number) {
			return Float.valueOf(((Number)value).floatValue());
		}
		if (value instanceof CharSequence) {
			String str = value.toString();
			if (strToFloat == null)
				strToFloat = new ConvertStringToFloat();
			return strToFloat.convert(str);
		}

		throw new ConvertException(value, getOriginType(), getTargetType(), null);
	}

}
