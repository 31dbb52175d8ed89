/*
 * Turns a Number or a character sequence into a BigDecimal. A BigDecimal passes unchanged, a
 * BigInteger is wrapped exactly, and other numbers go through their double value. Text is parsed
 * by a string converter that is created on first use and kept in the field. Null and any other
 * type raise ConvertException.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.meta.Stateless;

import java.math.BigDecimal;
import java.math.BigInteger;

@Stateless
public class ConvertObjectToBigDecimal implements IDirectConvert<Object, BigDecimal> {

	ConvertStringToBigDecimal strToDec = null;

	@Override
	public Class<?> getTargetType() {
		return BigDecimal.class;
	}

	@Override
	public Class<?> getOriginType() {
		return Object.class;
	}

	@Override
	public BigDecimal convert(Object value) {
		if (value instanceof Number) {
			if (value instanceof BigDecimal) {
				return (BigDecimal) value;
			}
			if (value instanceof BigInteger) {
				return new BigDecimal((BigInteger) value);
			}
			// BigDecimal.valueOf uses the double's shortest decimal string, so a Float 0.1f
			// becomes 0.10000000149011612, not 0.1.
			return BigDecimal.valueOf(((Number) value).doubleValue());
		}
		if (value instanceof CharSequence) {
			String str = value.toString();
			if (strToDec == null)
				strToDec = new ConvertStringToBigDecimal();
			return strToDec.convert(str);
		}

		throw new ConvertException(value, getOriginType(), getTargetType(), null);
	}
}
