/*
 * Appends the record's message as java.util.logging.Formatter.formatMessage makes it, with its
 * parameters filled in and its resource bundle applied.
 */
package com.e1c.core.log;

import com.e1c.base.log.ILogItem;
import com.e1c.meta.Stateless;

import java.io.IOException;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Writes the message of the record with its parameters filled in.
 */
@Stateless
public class MessageItem implements ILogItem {
	public static final MessageItem Instance = new MessageItem();

	/**
	 * This private Formatter exists only to reach formatMessage; its format() is required by the
	 * class, but append calls formatMessage directly.
	 */
	private static final Formatter messages = new Formatter() {
		@Override
		public String format(LogRecord record) {
			return formatMessage(record);
		}
	};

	@Override
	public void append(Appendable buffer, LogRecord record) throws IOException {
		buffer.append(messages.formatMessage(record));
	}
}
