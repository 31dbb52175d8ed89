/*
 * Converts any Number to a Double through doubleValue, and returns null for null; it reports
 * Number as its origin type and Double as its target type.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

@Stateless
public class ConvertNumberToDouble implements IDirectConvert<Number, Double> {

	@Override
	public Class<?> getTargetType() {
		return Double.class;
	}

	@Override
	public Class<?> getOriginType() {
		return Number.class;
	}

	@Override
	public Double convert(Number value) {
		if (value == null)
			return null;
		return value.doubleValue();
	}

}
