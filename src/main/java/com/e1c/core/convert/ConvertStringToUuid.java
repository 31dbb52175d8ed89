/*
 * Turns text into a UUID through UuidTools.fromString and rethrows any IllegalArgumentException
 * from it as a ConvertException naming String and UUID; this includes NumberFormatException, since
 * it is a subclass.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.core.id.UuidTools;
import com.e1c.meta.Stateless;

import java.util.UUID;

@Stateless
public class ConvertStringToUuid implements IDirectConvert<String, UUID> {

	@Override
	public Class<?> getTargetType() {
		return UUID.class;
	}
	
	@Override
	public Class<?> getOriginType() {
		return String.class;
	}
	
	@Override
	public UUID convert(String value) {
		try {
			return UuidTools.fromString(value);
		} catch (IllegalArgumentException ex) {
			throw new ConvertException(value, getOriginType(), getTargetType(), ex);
		}
	}
}
