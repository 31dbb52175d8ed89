/*
 * Builds an IDateTime from one of four inputs: a Number read as epoch milliseconds, an existing
 * IDateTime returned unchanged, a Date's getTime, or text. Compact ISO 8601 text is parsed with
 * the formatter from DateFormatters and wrapped in a DateTime; other text is handed to
 * AnyDate.parse. Parse errors become a ConvertException that carries the cause, while null or
 * another type raises one without a cause.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.base.time.IDateTime;
import com.e1c.core.time.AnyDate;
import com.e1c.core.time.DateFormatters;
import com.e1c.core.time.DateTime;
import com.e1c.meta.Stateless;

import java.util.Date;

@Stateless
public class ConvertObjectToDateTime implements IDirectConvert<Object, IDateTime> {

	@Override
	public Class<?> getTargetType() {
		return IDateTime.class;
	}

	@Override
	public Class<?> getOriginType() {
		return Object.class;
	}

	@Override
	public IDateTime convert(Object value) {
		if (value instanceof Number) {
			return new DateTime(((Number)value).longValue());
		}
		if (value instanceof IDateTime) {
			return (IDateTime)value;
		}
		if (value instanceof Date) {
			return new DateTime(((Date)value).getTime());
		}

		if (value instanceof CharSequence) {
			String date = value.toString();
			try {
				if (AnyDate.isCompactIso8601(date)) {
					return new DateTime(DateFormatters.Iso8601_Compact.get().parse(date).getTime());
				}
				return AnyDate.parse(date);
			} catch (Exception e) {
				throw new ConvertException(value, getOriginType(), getTargetType(), e);
			}
		}

		throw new ConvertException(value, getOriginType(), getTargetType(), null);
	}
}
