package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.meta.Stateless;

@Stateless
public class ConvertObjectToShort implements IDirectConvert<Object, Short> {

	/**
	 * Created lazily on the first string and reused for later values.
	 */
	ConvertStringToShortLoyal strToShort = null;

	@Override
	public Class<?> getTargetType() {
		return Short.class;
	}

	@Override
	public Class<?> getOriginType() {
		return Object.class;
	}

	@Override
	public Short convert(Object value) {
		if (value instanceof Number) {
			// The value is taken as long, so a long outside the int range does not wrap before this
			// check sees it.
			long v = ((Number)value).longValue();
			short s = (short)v;
			// If the cast changed the value, it did not fit; 40000 casts to -25536 and is refused.
			if (s != v) {
				// This is a NumberFormatException, not a ConvertException like the other failures.
				throw new NumberFormatException("short overflow");
			}
			return Short.valueOf(s);
		}
		if (value instanceof CharSequence) {
			String str = value.toString();
			if (strToShort == null)
				strToShort = new ConvertStringToShortLoyal();
			return strToShort.convert(str);
		}

		throw new ConvertException(value, getOriginType(), getTargetType(), null);
	}

}
