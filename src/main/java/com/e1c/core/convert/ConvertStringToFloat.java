/*
 * Parses a String with Float.parseFloat, so "3.4e39" yields Infinity rather than an error. A
 * NumberFormatException is rethrown as a ConvertException that holds the text and both types.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.meta.Stateless;

@Stateless
public class ConvertStringToFloat implements IDirectConvert<String, Float> {

	@Override
	public Class<?> getTargetType() {
		return Float.class;
	}

	@Override
	public Class<?> getOriginType() {
		return String.class;
	}

	@Override
	public Float convert(String value) {
		try {
			return Float.parseFloat(value);
		} catch(NumberFormatException e) {
			throw new ConvertException(value, getOriginType(), getTargetType(), e);
		}
	}
}
