/*
 * Parses a String into a Date with a DateFormat obtained from the supplier on every call, so the
 * supplier decides whether formatters are shared.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.function.Supplier;

public class ConvertStringToDate implements IDirectConvert<String, Date> {

	final Supplier<DateFormat> formatter;

	public ConvertStringToDate(Supplier<DateFormat> formatter) {
		if (formatter == null)
			throw new NullPointerException();
		this.formatter = formatter;
	}

	@Override
	public Class<?> getTargetType() {
		return Date.class;
	}

	@Override
	public Class<?> getOriginType() {
		return String.class;
	}

	@Override
	public Date convert(String value) {
		try {
			Date dt = formatter.get().parse(value);
			// A null result is rejected as a conversion failure without a cause, while a
			// ParseException is wrapped together with its cause.
			if (dt == null)
				throw new ConvertException(value, getOriginType(), getTargetType());
			return dt;
		} catch (ParseException e) {
			throw new ConvertException(value, getOriginType(), getTargetType(), e);
		}
	}

}
