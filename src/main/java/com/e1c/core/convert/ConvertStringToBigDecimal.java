/*
 * Parses a String with the BigDecimal constructor, which keeps the exact digits and scale, so
 * "1.50" stays at scale 2. A NumberFormatException becomes a ConvertException that carries the
 * input and both types.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.meta.Stateless;

import java.math.BigDecimal;

@Stateless
public class ConvertStringToBigDecimal implements IDirectConvert<String, BigDecimal> {

	@Override
	public Class<?> getTargetType() {
		return BigDecimal.class;
	}

	@Override
	public Class<?> getOriginType() {
		return String.class;
	}

	@Override
	public BigDecimal convert(String value) {
		try {
			return new BigDecimal(value);
		} catch(NumberFormatException e) {
			throw new ConvertException(value, getOriginType(), getTargetType(), e);
		}
	}
}
