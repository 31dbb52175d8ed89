/*
 * Encodes a String as UTF-8 bytes, so "é" yields two bytes; a null input throws
 * NullPointerException from getBytes.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;

import java.nio.charset.StandardCharsets;

public class ConvertStringToBytes implements IDirectConvert<String, byte[]> {
	
	@Override
	public Class<?> getTargetType() {
		return byte[].class;
	}

	@Override
	public Class<?> getOriginType() {
		return String.class;
	}

	@Override
	public byte[] convert(String value) {
		return value.getBytes(StandardCharsets.UTF_8);
	}
}
