package com.e1c.core.time;

import com.e1c.base.time.IDateTime;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.regex.Pattern;

/**
 * Reads dates and date-times in the ISO 8601 forms.
 */
public final class AnyDate {
	/**
	 * Exactly eight digits, a T and six digits. There is no zone or fraction.
	 */
	private static final Pattern compactIso8601 = Pattern.compile("\\d{8}T\\d{6}");

	private AnyDate() {
	}

	/**
	 * @return true for the form of {@link DateFormatters#Iso8601_Compact}, e.g. 20240102T100000.
	 */
	public static boolean isCompactIso8601(String text) {
		// matches() needs the whole text to fit.
		return compactIso8601.matcher(text).matches();
	}

	/**
	 * Reads a date-time with an offset (2024-01-02T10:00:00+03:00, 2024-01-02T10:00Z), a local
	 * date-time (2024-01-02T10:00:00.5) or a date (2024-01-02); local forms are in the default
	 * time zone.
	 *
	 * @throws DateTimeParseException for any other text.
	 */
	public static IDateTime parse(String text) {
		// Read once, so both local forms use the same zone.
		ZoneId zone = ZoneId.systemDefault();
		try {
			// Tried from the most specific form down. Each failure falls through to the next form.
			return DateTime.of(OffsetDateTime.parse(text).toInstant().toEpochMilli());
		} catch (DateTimeParseException e) {
			// not a date-time with an offset
		}
		try {
			return DateTime.of(LocalDateTime.parse(text).atZone(zone).toInstant().toEpochMilli());
		} catch (DateTimeParseException e) {
			// not a local date-time
		}
		// This is the last attempt, so its DateTimeParseException reaches the caller.
		return DateTime.of(LocalDate.parse(text).atStartOfDay(zone).toInstant().toEpochMilli());
	}
}
