/*
 * Parses time-of-day strings, time-unit names and colon-separated spans into TimeParts, TimeUnit
 * and Duration values. The three static methods are independent and share no state. parseTime
 * range-checks each field and reports every failure as ParseException, while parseTimeSpan checks
 * no ranges and signals bad input with NumberFormatException.
 */
package com.e1c.core.time;

import com.e1c.base.exception.ParseException;
import com.e1c.base.time.Duration;
import com.e1c.base.time.TimeParts;
import com.e1c.core.text.Str;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class TimeTools {
	/**
	 * Only the first three colon-separated fields are read. A missing seconds field yields zero
	 * seconds and millis, so "09:05" gives 9, 5, 0, 0.
	 */
	public static TimeParts parseTime(String strTime) throws ParseException {
		int hour = 0;
		int min = 0;
		int sec = 0;
		int millis = 0;

		try {
			List<String> parts = Str.split(strTime, ':');
			if (parts.size() < 2)
				throw new ParseException("Can not recognize time by pattern 'HH:mm'"); //$NON-NLS-1$

			hour = Integer.parseInt(parts.get(0));
			min = Integer.parseInt(parts.get(1));

			if (hour > 23 || hour < 0)
				throw new ParseException("Can not recognize time by pattern 'HH:mm'"); //$NON-NLS-1$
			if (min > 59 || min < 0)
				throw new ParseException("Can not recognize time by pattern 'HH:mm'"); //$NON-NLS-1$
			if (parts.size() < 3)
				return new TimeParts(hour, min, 0, 0);

			String sSec = parts.get(2);
			// The part after the dot is parsed as a whole number, so "15.5" gives 5 ms while
			// "15.500" gives 500.
			int iDot = sSec.indexOf('.');
			if (iDot == -1) {
				sec = Integer.parseInt(sSec);
				if (sec > 59 || sec < 0)
					throw new ParseException("Can not recognize time by pattern 'HH:mm:ss'"); //$NON-NLS-1$

				return new TimeParts(hour, min, sec, 0);
			}

			String sMillis = sSec.substring(iDot + 1);
			sSec = sSec.substring(0, iDot);
			sec = Integer.parseInt(sSec);
			millis = Integer.parseInt(sMillis);
			if (sec > 59 || sec < 0)
				throw new ParseException("Can not recognize time by pattern 'HH:mm:ss.fff'"); //$NON-NLS-1$
			if (millis > 999 || millis < 0)
				throw new ParseException("Can not recognize time by pattern 'HH:mm:ss.fff'"); //$NON-NLS-1$

			return new TimeParts(hour, min, sec, millis);
		} catch (NumberFormatException e) {
			throw new ParseException("Can not recognize time by pattern 'HH:mm:ss.fff'", e); //$NON-NLS-1$
		}
	}

	public static TimeUnit parseTimeUnit(String unit) throws ParseException {
		// Matching is case-insensitive, so "MS" gives milliseconds and "M" gives minutes.
		switch (unit.toLowerCase()) {
		case "ms": //$NON-NLS-1$
		case "millis": //$NON-NLS-1$
		case "millisecond": //$NON-NLS-1$
		case "milliseconds": //$NON-NLS-1$
			return TimeUnit.MILLISECONDS;

		case "s": //$NON-NLS-1$
		case "sec": //$NON-NLS-1$
		case "second": //$NON-NLS-1$
		case "seconds": //$NON-NLS-1$
			return TimeUnit.SECONDS;

		case "m": //$NON-NLS-1$
		case "min":
		case "mins": //$NON-NLS-1$ //$NON-NLS-2$
		case "minute":
		case "minutes": //$NON-NLS-1$
			return TimeUnit.MINUTES;

		case "h":
		case "hour":
		case "hours": //$NON-NLS-1$ //$NON-NLS-2$
			return TimeUnit.HOURS;

		case "d":
		case "day":
		case "days": //$NON-NLS-1$
			return TimeUnit.DAYS;
		}

		throw new ParseException(String.format("The string '%s' is not a valid time unit.", unit)); //$NON-NLS-1$
	}

	/**
	 * Unlike parseTime, no field is range-checked, so "36:90" yields 36 hours and 90 minutes.
	 */
	public static Duration parseTimeSpan(String time) {
		String[] parts = time.split("\\:"); //$NON-NLS-1$
		if (parts.length == 2) {
			// hh:mm
			int h = Integer.parseInt(parts[0]);
			int m = Integer.parseInt(parts[1]);

			return Duration.of(h, m, 0, 0);
		} else if (parts.length == 3) {
			// hh:mm:ss.fff
			// hh:mm:ss
			int h = Integer.parseInt(parts[0]);
			int m = Integer.parseInt(parts[1]);

			// Exactly two characters are read as whole seconds. Anything else must be seconds and
			// millis split by one dot, so "5" or "05.1.2" falls through to the exception below.
			if (parts[2].length() == 2) {
				int s = Integer.parseInt(parts[2]);
				return Duration.of(h, m, s, 0);
			} else {
				String[] pp = parts[2].split("\\."); //$NON-NLS-1$
				if (pp.length == 2) {
					int s = Integer.parseInt(pp[0]);
					int ms = Integer.parseInt(pp[1]);

					return Duration.of(h, m, s, ms);
				}
			}
		}

		throw new NumberFormatException("TimeSpan must have format: hh:mm:ss.fff"); //$NON-NLS-1$
	}
}
