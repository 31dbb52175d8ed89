/*
 * Converts text to a Short by passing it through Nums.removeZeroFraction and delegating to a
 * strict ConvertStringToShort, which range-checks and reports failures as ConvertException.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.core.math.Nums;
import com.e1c.meta.Stateless;

@Stateless
public final class ConvertStringToShortLoyal implements IDirectConvert<String, Short> {
	private ConvertStringToShort toShort = new ConvertStringToShort();
	
	@Override
	public Class<?> getTargetType() {
		return Short.class;
	}

	@Override
	public Class<?> getOriginType() {
		return String.class;
	}
	
	@Override
	public Short convert(String value) {
		return toShort.convert(Nums.removeZeroFraction(value));
	}
}
