/*
 * Renders a UUID as text with UUID.toString, which gives the standard 36-character hyphenated
 * form; a null UUID raises NullPointerException.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

import java.util.UUID;

@Stateless
public class ConvertUuidToString implements IDirectConvert<UUID, String> {
	
	@Override
	public Class<?> getTargetType() {
		return String.class;
	}
	
	@Override
	public Class<?> getOriginType() {
		return UUID.class;
	}
	
	@Override
	public String convert(UUID value) {
		return value.toString();
	}
}
