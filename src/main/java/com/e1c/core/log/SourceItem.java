/*
 * Writes where a record came from: the source class name, plus a dot and the method name when
 * present, or else the logger name.
 */
package com.e1c.core.log;

import com.e1c.base.log.ILogItem;
import com.e1c.meta.Stateless;

import java.io.IOException;
import java.util.logging.LogRecord;

@Stateless
public class SourceItem implements ILogItem {
	public static final SourceItem Instance = new SourceItem();

	@Override
	public void append(Appendable buffer, LogRecord record) throws IOException {
		String cName = record.getSourceClassName();
		String source;
		// A method name without a class is dropped. For example, class a.B with method run gives
		// a.B.run, and no class gives the logger name.
		if (cName != null) {
			source = cName;
			String mName = record.getSourceMethodName();
			if (mName != null) {
				source = source + "." + mName;
			}
		} else {
			source = record.getLoggerName();
		}
		buffer.append(source);
	}
}
