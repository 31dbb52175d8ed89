/*
 * Adapts a String to IBase64Data by passing the text to Base64Text.fromText; this class adds no
 * checks or error wrapping of its own.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.text.IBase64Data;
import com.e1c.core.text.Base64Text;
import com.e1c.meta.Stateless;

@Stateless
public class ConvertStringToBase64 implements IDirectConvert<String, IBase64Data> {

	@Override
	public Class<?> getTargetType() {
		return IBase64Data.class;
	}

	@Override
	public Class<?> getOriginType() {
		return String.class;
	}

	@Override
	public IBase64Data convert(String value) {
		return Base64Text.fromText(value);
	}

}
