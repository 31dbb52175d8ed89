/*
 * Renders a Short as its decimal string, for example -12 as "-12"; a null input throws
 * NullPointerException from toString.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

@Stateless
public class ConvertShortToString implements IDirectConvert<Short, String> {

	@Override
	public Class<?> getTargetType() {
		return String.class;
	}

	@Override
	public Class<?> getOriginType() {
		return Short.class;
	}

	@Override
	public String convert(Short value) {
		return value.toString();
	}
}
