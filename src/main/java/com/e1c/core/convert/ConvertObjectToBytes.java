/*
 * Produces a byte array from an Object. An existing byte array is returned as the same instance,
 * and character sequences are encoded by a string converter created on first use. Null and any
 * other type raise ConvertException.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.meta.Stateless;

@Stateless
public class ConvertObjectToBytes implements IDirectConvert<Object, byte[]> {
	
	ConvertStringToBytes strToBytes = null;

	@Override
	public Class<?> getTargetType() {
		return byte[].class;
	}

	@Override
	public Class<?> getOriginType() {
		return Object.class;
	}

	@Override
	public byte[] convert(Object value) {
		if (value instanceof byte[]) {
			return (byte[])value;
		}

		if (value instanceof CharSequence) {
			String str = value.toString();
			if (strToBytes == null) {
				strToBytes = new ConvertStringToBytes();
			}
			return strToBytes.convert(str);
		}

		throw new ConvertException(value, getOriginType(), getTargetType(), null);
	}

}
