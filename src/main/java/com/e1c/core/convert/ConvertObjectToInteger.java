/*
 * Converts an Object to an Integer. Numbers go through intValue, and text goes to a loyal string
 * parser created on first use. A Boolean gives 1 for true and 0 for false. Null and any other type
 * raise ConvertException.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.meta.Stateless;

@Stateless
public class ConvertObjectToInteger implements IDirectConvert<Object, Integer> {

	ConvertStringToIntegerLoyal strToInt = null;

	@Override
	public Class<?> getTargetType() {
		return Integer.class;
	}

	@Override
	public Class<?> getOriginType() {
		return Object.class;
	}

	@Override
	public Integer convert(Object value) {
		// Out-of-range values wrap here, for example a Long 2147483648 becomes -2147483648.
		if (value instanceof Number) {
			return Integer.valueOf(((Number)value).intValue());
		}
		if (value instanceof CharSequence) {
			String str = value.toString();
			if (strToInt == null)
				strToInt = new ConvertStringToIntegerLoyal();
			return strToInt.convert(str);
		}

		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue() ? 1 : 0;
		}
		
		throw new ConvertException(value, getOriginType(), getTargetType(), null);
	}

}
