/*
 * Widens a Short to an Integer of the same value; it has no null check, so a null input throws
 * NullPointerException.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

@Stateless
public class ConvertShortToInteger implements IDirectConvert<Short, Integer> {

	@Override
	public Class<?> getTargetType() {
		return Integer.class;
	}

	@Override
	public Class<?> getOriginType() {
		return Short.class;
	}

	@Override
	public Integer convert(Short value) {
		return Integer.valueOf(value.intValue());
	}

}
