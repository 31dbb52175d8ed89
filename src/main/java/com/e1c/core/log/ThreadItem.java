/*
 * Writes a label for the record's thread ID, produced by a supplied function and passed through
 * Str.padRight with a space and 4.
 */
package com.e1c.core.log;

import com.e1c.base.log.ILogItem;
import com.e1c.core.text.Str;
import com.e1c.meta.Stateless;

import java.io.IOException;
import java.util.function.Function;
import java.util.logging.LogRecord;

@Stateless
public class ThreadItem implements ILogItem {
	protected final Function<Integer, String> threadInfo;
	
	public ThreadItem(Function<Integer, String> threadInfo) {
		// There is no null check, so a null function fails only when append runs.
		this.threadInfo = threadInfo;
	}
	/**
	 * Labels thread 7 as Th7.
	 */
	public static final ThreadItem Default = new ThreadItem(n -> "Th" + n);

	@Override
	public void append(Appendable buffer, LogRecord record) throws IOException {
		int threadId = record.getThreadID();
		String th = threadInfo.apply(threadId);
		th = Str.padRight(th, ' ', 4);
		buffer.append(th);
	}
}
