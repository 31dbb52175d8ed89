/*
 * Converts text to an Integer by passing it through Nums.removeZeroFraction and then handing it to
 * a strict ConvertStringToInteger, so decode failures surface as that converter's
 * ConvertException.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.core.math.Nums;
import com.e1c.meta.Stateless;

@Stateless
public final class ConvertStringToIntegerLoyal implements IDirectConvert<String, Integer> {
	private ConvertStringToInteger toInteger = new ConvertStringToInteger();
	
	@Override
	public Class<?> getTargetType() {
		return Integer.class;
	}

	@Override
	public Class<?> getOriginType() {
		return String.class;
	}

	@Override
	public Integer convert(String value) {
		return toInteger.convert(Nums.removeZeroFraction(value));
	}
}
