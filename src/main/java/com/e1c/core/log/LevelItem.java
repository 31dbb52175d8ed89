/*
 * Appends the record level's name as Level.getName returns it, such as INFO or WARNING,
 * unlocalized; a single shared instance serves all callers.
 */
package com.e1c.core.log;

import com.e1c.base.log.ILogItem;
import com.e1c.meta.Stateless;

import java.io.IOException;
import java.util.logging.LogRecord;

/**
 * Writes the level of the record.
 */
@Stateless
public class LevelItem implements ILogItem {
	public static final LevelItem Instance = new LevelItem();

	@Override
	public void append(Appendable buffer, LogRecord record) throws IOException {
		buffer.append(record.getLevel().getName());
	}
}
