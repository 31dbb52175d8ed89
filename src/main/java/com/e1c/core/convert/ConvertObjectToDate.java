/*
 * Builds a java.util.Date from one of four inputs: epoch milliseconds in a Number, an IDateTime's
 * epoch millis, an existing Date returned as is, or text. Compact ISO 8601 text is parsed with the
 * formatter that DateFormatters.Iso8601_Compact supplies, and other text with AnyDate. Any parse
 * failure is wrapped in ConvertException, and null or an unsupported type raises it too.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.base.time.IDateTime;
import com.e1c.core.time.AnyDate;
import com.e1c.core.time.DateFormatters;
import com.e1c.meta.Stateless;

import java.util.Date;

@Stateless
public class ConvertObjectToDate implements IDirectConvert<Object, Date> {

	@Override
	public Class<?> getTargetType() {
		return Date.class;
	}

	@Override
	public Class<?> getOriginType() {
		return Object.class;
	}

	@Override
	public Date convert(Object value) {
		if (value instanceof Number) {
			return new Date(((Number)value).longValue());
		}
		if (value instanceof IDateTime) {
			return new Date(((IDateTime)value).toEpochMilli());
		}
		if (value instanceof Date) {
			return (Date)value;
		}

		if (value instanceof CharSequence) {
			String date = value.toString();
			try {
				if (AnyDate.isCompactIso8601(date)) {
					return DateFormatters.Iso8601_Compact.get().parse(date);
				}
				IDateTime dt = AnyDate.parse(date);
				return new Date(dt.toEpochMilli());
			} catch (Exception e) {
				throw new ConvertException(value, getOriginType(), getTargetType(), e);
			}
		}

		throw new ConvertException(value, getOriginType(), getTargetType(), null);
	}

}
