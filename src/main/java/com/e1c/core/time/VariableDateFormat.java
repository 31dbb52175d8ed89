/*
 * A DateFormat that formats with one chosen pattern but parses with several, trying them in array
 * order. Each call fetches the pattern's formatter from DateFormatters, and get() returns this
 * instance so it can serve as a Supplier<DateFormat>.
 */
package com.e1c.core.time;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Date;
import java.util.function.Supplier;

public class VariableDateFormat extends DateFormat implements Supplier<DateFormat> {
	private final String[] patterns;
	/**
	 * Index into patterns of the one pattern that format uses; parse ignores it.
	 */
	int formatFavorPatternIndex = 0;

	public VariableDateFormat(String[] patterns) {
		this(patterns, 0);
	}

	public VariableDateFormat(String[] patterns, int formatFavorPatternIndex) {
		if (patterns.length == 0)
			throw new IllegalArgumentException("The argument 'patterns' can not be empty."); //$NON-NLS-1$

		if (formatFavorPatternIndex >= patterns.length)
			throw new IllegalArgumentException(
					"The argument 'formatPatternIndex' can not be more or equals to patterns.length."); //$NON-NLS-1$

		this.patterns = patterns;
		this.formatFavorPatternIndex = formatFavorPatternIndex;
	}

	@Override
	public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
		String pattern = patterns[formatFavorPatternIndex];
		DateFormat df = DateFormatters.get(pattern).get();
		return df.format(date, toAppendTo, fieldPosition);
	}

	@Override
	public Date parse(String source, ParsePosition pos) {
		for (String pattern : patterns) {
			// Each attempt uses a fresh position, so a failed pattern leaves pos untouched. pos
			// advances only for the pattern that matches, and if none matches, null is returned
			// with pos unchanged.
			ParsePosition posCopy = new ParsePosition(pos.getIndex());
			Date date = DateFormatters.get(pattern).get().parse(source, posCopy);
			if (date != null) {
				pos.setIndex(posCopy.getIndex());
				return date;
			}
		}
		return null;
	}

	@Override
	public DateFormat get() {
		return this;
	}
}
