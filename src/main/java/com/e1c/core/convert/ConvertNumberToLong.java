/*
 * Converts any Number to a Long through longValue, and returns null for null; a Double 2.9
 * truncates to 2, and a BigInteger keeps only its low 64 bits.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

@Stateless
public class ConvertNumberToLong implements IDirectConvert<Number, Long> {

	@Override
	public Class<?> getTargetType() {
		return Long.class;
	}

	@Override
	public Class<?> getOriginType() {
		return Number.class;
	}

	@Override
	public Long convert(Number value) {
		if (value == null)
			return null;
		return Long.valueOf(value.longValue());
	}

}
