/*
 * Converts text to a Long by passing it through Nums.removeZeroFraction and delegating to a strict
 * ConvertStringToLong, which reports decode failures as ConvertException.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.core.math.Nums;
import com.e1c.meta.Stateless;

@Stateless
public final class ConvertStringToLongLoyal implements IDirectConvert<String, Long> {
	private ConvertStringToLong toLong = new ConvertStringToLong();
	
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
		return toLong.convert(Nums.removeZeroFraction(value));
	}
}
