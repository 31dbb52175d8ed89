/*
 * Reads a String as a Boolean: true only for "true" in any letter case or for exactly "1". Null,
 * "yes", "0" and any other text give false.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

@Stateless
public class ConvertStringToBoolean implements IDirectConvert<String, Boolean> {

	@Override
	public Class<?> getTargetType() {
		return Boolean.class;
	}

	@Override
	public Class<?> getOriginType() {
		return String.class;
	}

	@Override
	public Boolean convert(String value) {
		if (value == null)
			return false;
		return value.equalsIgnoreCase("true") || value.equals("1");
	}

}
