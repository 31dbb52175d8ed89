/*
 * Renders a URI back to text with URI.toString, the reverse of ConvertStringToUri; a null URI
 * raises NullPointerException.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

import java.net.URI;

@Stateless
public class ConvertUriToString implements IDirectConvert<URI, String> {
	@Override
	public Class<?> getTargetType() {
		return String.class;
	}
	
	@Override
	public Class<?> getOriginType() {
		return URI.class;
	}
	
	@Override
	public String convert(URI value) {
		return value.toString();
	}
}
