/*
 * Converts text to a Long through Nums.decodeLong and rethrows a NumberFormatException from
 * decoding as a ConvertException carrying the input, String as origin and Long as target.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.core.math.Nums;
import com.e1c.meta.Stateless;

@Stateless
public final class ConvertStringToLong implements IDirectConvert<String, Long> {
	@Override
	public Class<?> getTargetType() {
		return Long.class;
	}

	@Override
	public Class<?> getOriginType() {
		return String.class;
	}
	
	@Override
	public Long convert(String value) {
		try {
			return Nums.decodeLong(value);
		} catch(NumberFormatException ex) {
			throw new ConvertException(value, getOriginType(), getTargetType(), ex);
		}
	}
}
