/*
 * Parses a String into a BigInteger. Nums.parseIntPrefix yields an IntStr with a sign flag, a
 * radix and the extracted digits; the code builds the magnitude in that radix and negates it when
 * the flag is set. Null returns null, and a NumberFormatException becomes a ConvertException.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.core.math.IntStr;
import com.e1c.core.math.Nums;
import com.e1c.meta.Stateless;

import java.math.BigInteger;

@Stateless
public class ConvertStringToBigInteger implements IDirectConvert<String, BigInteger> {

	@Override
	public Class<?> getTargetType() {
		return BigInteger.class;
	}

	@Override
	public Class<?> getOriginType() {
		return String.class;
	}

	@Override
	public BigInteger convert(String value) {
		if (value == null)
			return null;
		try {
			IntStr n = Nums.parseIntPrefix(value);
			BigInteger num = new BigInteger(n.extractDigits(), n.radix);
			return n.negative ? num.negate() : num;
		} catch(NumberFormatException e) {
			throw new ConvertException(value, getOriginType(), getTargetType(), e);
		}
	}
}
