package com.e1c.core.time;

import java.text.DateFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * Shared date formatters, safe for the calling thread; they format in the default time zone.
 */
public final class DateFormatters {
	private static final Map<String, Supplier<DateFormat>> byPattern = new ConcurrentHashMap<>();

	/**
	 * byPattern is declared above, so the map exists when these static initializers call get.
	 */
	public static final Supplier<DateFormat> Iso8601_Compact = get("yyyyMMdd'T'HHmmss");
	public static final Supplier<DateFormat> Iso8601_Extended = get("yyyy-MM-dd'T'HH:mm:ss");

	private DateFormatters() {
	}

	public static Supplier<DateFormat> get(String pattern) {
		// One shared supplier per pattern. computeIfAbsent creates it once even under concurrent
		// calls.
		return byPattern.computeIfAbsent(pattern, SimpleDateFormatSupplier::new);
	}
}
