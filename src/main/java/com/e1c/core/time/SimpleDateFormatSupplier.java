/*
 * Holds a ThreadLocal whose first get on each thread makes a new SimpleDateFormat of the pattern;
 * later gets on that thread return the same instance. SimpleDateFormat keeps mutable state, so no
 * instance is shared between threads.
 */
package com.e1c.core.time;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.function.Supplier;

/**
 * Gives each thread its own SimpleDateFormat of one pattern.
 */
public class SimpleDateFormatSupplier implements Supplier<DateFormat> {
	private final ThreadLocal<DateFormat> format;

	public SimpleDateFormatSupplier(String pattern) {
		this.format = ThreadLocal.withInitial(() -> new SimpleDateFormat(pattern));
	}

	@Override
	public DateFormat get() {
		return format.get();
	}
}
