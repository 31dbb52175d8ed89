/*
 * Log item that writes one fixed separator string to the output and ignores the record.
 */
package com.e1c.core.log;

import com.e1c.base.log.ILogItem;
import com.e1c.meta.Stateless;

import java.io.IOException;
import java.util.Objects;
import java.util.logging.LogRecord;

@Stateless
public class SeparatorItem implements ILogItem {
	protected final String sep;
	public static final SeparatorItem OneSpace = new SeparatorItem(" ");
	public static final SeparatorItem NewLine = new SeparatorItem(System.lineSeparator());
	
	public SeparatorItem(String separator) {
		// A null separator fails here with NullPointerException, so append never writes null.
		sep = Objects.requireNonNull(separator);
	}

	@Override
	public void append(Appendable buffer, LogRecord record) throws IOException {
		buffer.append(sep);
	}
}
