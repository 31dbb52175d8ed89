package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.base.time.IDateTime;
import com.e1c.core.time.DateTime;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.function.Supplier;

/**
 * Parses a String into an IDateTime. Each call asks the supplier for a DateFormat, parses the text
 * to a Date and passes that to DateTime.of.
 */
public class ConvertStringToDateTime implements IDirectConvert<String, IDateTime> {

	final Supplier<DateFormat> formatter;

	public ConvertStringToDateTime(Supplier<DateFormat> formatter) {
		if (formatter == null)
			throw new NullPointerException();
		this.formatter = formatter;
	}

	@Override
	public Class<?> getTargetType() {
		return IDateTime.class;
	}

	@Override
	public Class<?> getOriginType() {
		return String.class;
	}

	@Override
	public IDateTime convert(String value) {
		try {
			IDateTime dt = DateTime.of(formatter.get().parse(value));
			// A null from DateTime.of becomes a ConvertException without a cause, while a
			// ParseException is wrapped with its cause.
			if (dt == null)
				throw new ConvertException(value, getOriginType(), getTargetType());
			return dt;
		} catch (ParseException e) {
			throw new ConvertException(value, getOriginType(), getTargetType(), e);
		}
	}

}
