/*
 * Parses text into a java.net.URI with the URI(String) constructor and rethrows a
 * URISyntaxException as a ConvertException; a null input raises NullPointerException from that
 * constructor, which is not wrapped.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.meta.Stateless;

import java.net.URI;
import java.net.URISyntaxException;

@Stateless
public class ConvertStringToUri implements IDirectConvert<String, URI> {
	
	@Override
	public Class<?> getTargetType() {
		return URI.class;
	}
	
	@Override
	public Class<?> getOriginType() {
		return String.class;
	}
	
	@Override
	public URI convert(String value) {
		try {
			return new URI(value);
		} catch (URISyntaxException ex) {
			throw new ConvertException(value, getOriginType(), getTargetType(), ex);
		}
	}
}
