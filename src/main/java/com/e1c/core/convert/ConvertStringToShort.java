/*
 * Converts text to a Short by decoding it as an int with Nums.decodeInt and then checking that the
 * value fits in a short.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.core.math.Nums;
import com.e1c.meta.Stateless;

@Stateless
public final class ConvertStringToShort implements IDirectConvert<String, Short> {
	@Override
	public Class<?> getTargetType() {
		return Short.class;
	}
	
	@Override
	public Class<?> getOriginType() {
		return String.class;
	}
	
	@Override
	public final Short convert(String value) {
		try {
			int v = Nums.decodeInt(value);
			short s = (short) v;
			// The cast keeps only 16 bits, so any out-of-range value changes: 40000 becomes -25536
			// and is rejected, and the catch below wraps this throw too.
			if (s != v) {
				throw new NumberFormatException("short overflow");
			}
			return s;
		} catch(NumberFormatException ex) {
			throw new ConvertException(value, getOriginType(), getTargetType(), ex);
		}
	}
}
