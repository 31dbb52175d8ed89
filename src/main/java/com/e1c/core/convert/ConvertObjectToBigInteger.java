/*
 * Turns a Number or a character sequence into a BigInteger. A BigInteger passes unchanged, a
 * BigDecimal drops its fraction, and other numbers go through longValue. Text goes to a loyal
 * string parser that is created on first use and kept in the field. Null and any other type raise
 * ConvertException.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.meta.Stateless;

import java.math.BigDecimal;
import java.math.BigInteger;

@Stateless
public class ConvertObjectToBigInteger implements IDirectConvert<Object, BigInteger> {

	ConvertStringToBigIntegerLoyal strToInt = null;

	@Override
	public Class<?> getTargetType() {
		return BigInteger.class;
	}

	@Override
	public Class<?> getOriginType() {
		return Object.class;
	}

	@Override
	public BigInteger convert(Object value) {
		if (value instanceof Number) {
			if (value instanceof BigInteger) {
				return (BigInteger) value;
			}
			if (value instanceof BigDecimal) {
				return ((BigDecimal) value).toBigInteger();
			}
			// A Double 7.9 becomes 7 here, because longValue truncates toward zero.
			return BigInteger.valueOf(((Number) value).longValue());
		}
		if (value instanceof CharSequence) {
			String str = value.toString();
			if (strToInt == null)
				strToInt = new ConvertStringToBigIntegerLoyal();
			return strToInt.convert(str);
		}

		throw new ConvertException(value, getOriginType(), getTargetType(), null);
	}
}
