/*
 * Formats the record's millisecond time with a DateFormat taken from the supplier on each append.
 * Default uses the shared per-thread formatter for "yyyy-MM-dd HH:mm:ss.SSS", which gives text
 * such as 2024-01-02 10:00:00.500.
 */
package com.e1c.core.log;

import com.e1c.base.log.ILogItem;
import com.e1c.core.time.DateFormatters;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.function.Supplier;
import java.util.logging.LogRecord;

/**
 * Writes the time of the record.
 */
public class DateItem implements ILogItem {
	protected final Supplier<DateFormat> format;

	public DateItem(Supplier<DateFormat> format) {
		this.format = format;
	}

	public static final DateItem Default = new DateItem(DateFormatters.get("yyyy-MM-dd HH:mm:ss.SSS"));

	@Override
	public void append(Appendable buffer, LogRecord record) throws IOException {
		// The formatter is fetched on every call, so each thread gets whatever instance the
		// supplier hands it.
		buffer.append(format.get().format(new Date(record.getMillis())));
	}
}
