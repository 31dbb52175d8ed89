package com.e1c.core.log;

import com.e1c.base.log.ILogItem;
import com.e1c.core.exception.ExceptionToText;
import com.e1c.meta.Stateless;

import java.io.IOException;
import java.util.logging.LogRecord;

/**
 * Writes the error of the record with its causes and stack trace, as ExceptionToText renders it,
 * ending with a line break; nothing when there is none.
 */
@Stateless
public class ExceptionItem implements ILogItem {
	public static final ExceptionItem Instance = new ExceptionItem();

	@Override
	public void append(Appendable buffer, LogRecord record) throws IOException {
		Throwable thrown = record.getThrown();
		// A record without an error adds no blank line.
		if (thrown == null) {
			return;
		}
		// A new renderer for each record keeps this item without state.
		new ExceptionToText().append(thrown, buffer);
		SeparatorItem.NewLine.append(buffer, record);
	}
}
