/*
 * Converts a UUID to a byte array through UuidTools.toBytes and reports byte[].class as its
 * target, so registries can key it by that array class.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.core.id.UuidTools;
import com.e1c.meta.Stateless;

import java.util.UUID;

@Stateless
public class ConvertUuidToBytes implements IDirectConvert<UUID, byte[]> {
	
	@Override
	public Class<?> getTargetType() {
		return byte[].class;
	}
	
	@Override
	public Class<?> getOriginType() {
		return UUID.class;
	}
	
	@Override
	public byte[] convert(UUID value) {
		return UuidTools.toBytes(value);
	}
}
