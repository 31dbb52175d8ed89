/*
 * Converts text to an Integer through Nums.decodeInt and reports a NumberFormatException from it
 * as a ConvertException carrying the input, String as origin and Integer as target.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.core.math.Nums;
import com.e1c.meta.Stateless;

@Stateless
public final class ConvertStringToInteger implements IDirectConvert<String, Integer> {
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
		try {
			return Nums.decodeInt(value);
		} catch(NumberFormatException ex) {
			throw new ConvertException(value, getOriginType(), getTargetType(), ex);
		}
	}
}
