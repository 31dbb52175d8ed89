package com.e1c.core.log;

import com.e1c.base.log.ILogItem;
import com.e1c.core.exception.ErrorTools;

import java.io.IOException;
import java.util.List;
import java.util.function.Supplier;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Formats a record as one line: date, level, thread, source and message, then the error, if any,
 * on the lines after it.
 */
public class DefaultFormatter extends Formatter {
	/**
	 * Each get() makes a new formatter.
	 */
	public static final Supplier<Formatter> Instance = DefaultFormatter::new;

	/**
	 * The order of the items is the layout of the line. The error follows the line break, so its
	 * text starts on a line of its own.
	 */
	protected final List<ILogItem> items = LogItemsBuilder.of()
			.date().oneSpace().level().oneSpace().thread().oneSpace().source().oneSpace().message().newLine()
			.exception();

	@Override
	public String format(LogRecord record) {
		StringBuilder line = new StringBuilder();
		try {
			for (ILogItem item : items) {
				item.append(line, record);
			}
		} catch (IOException e) {
			// Appending to a StringBuilder does not throw; Appendable only declares it.
			throw ErrorTools.smartWrap(e);
		}
		return line.toString();
	}
}
