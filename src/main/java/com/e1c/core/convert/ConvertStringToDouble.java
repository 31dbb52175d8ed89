/*
 * Parses a String with Double.parseDouble, which accepts forms such as " 2.5 ", "1e3" and "NaN". A
 * NumberFormatException becomes a ConvertException that carries the input and both types.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;

public class ConvertStringToDouble implements IDirectConvert<String, Double> {

	@Override
	public Class<?> getTargetType() {
		return Double.class;
	}

	@Override
	public Class<?> getOriginType() {
		return String.class;
	}

	@Override
	public Double convert(String value) {
		try {
			return Double.parseDouble(value);
		} catch(NumberFormatException e) {
			throw new ConvertException(value, getOriginType(), getTargetType(), e);
		}
	}
}
