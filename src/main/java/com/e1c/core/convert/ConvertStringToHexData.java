/*
 * Adapts a String to IHexData by delegating entirely to HexData.fromText; this class adds no
 * parsing, null check or error wrapping of its own.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.text.IHexData;
import com.e1c.core.text.HexData;
import com.e1c.meta.Stateless;

@Stateless
public class ConvertStringToHexData implements IDirectConvert<String, IHexData> {

	@Override
	public Class<?> getTargetType() {
		return IHexData.class;
	}

	@Override
	public Class<?> getOriginType() {
		return String.class;
	}

	@Override
	public IHexData convert(String value) {
		return HexData.fromText(value);
	}

}
