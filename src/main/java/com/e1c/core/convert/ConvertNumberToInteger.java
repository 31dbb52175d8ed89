/*
 * Converts any Number to an Integer through intValue, and returns null for null; by Java rules a
 * Long 4294967297 wraps to 1 and a Double truncates toward zero.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

@Stateless
public class ConvertNumberToInteger implements IDirectConvert<Number, Integer> {

	@Override
	public Class<?> getTargetType() {
		return Integer.class;
	}

	@Override
	public Class<?> getOriginType() {
		return Number.class;
	}

	@Override
	public Integer convert(Number value) {
		if (value == null)
			return null;
		return value.intValue();
	}

}
