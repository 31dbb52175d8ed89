/*
 * Converts any Number to a Float through floatValue, and returns null for null; narrowing a large
 * long or double this way can lose precision.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

@Stateless
public class ConvertNumberToFloat implements IDirectConvert<Number, Float> {

	@Override
	public Class<?> getTargetType() {
		return Float.class;
	}

	@Override
	public Class<?> getOriginType() {
		return Number.class;
	}

	@Override
	public Float convert(Number value) {
		if (value == null)
			return null;
		return value.floatValue();
	}

}
