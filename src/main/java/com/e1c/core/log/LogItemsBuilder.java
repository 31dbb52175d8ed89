/*
 * Collects log items into a list in call order, with each method adding one item and returning the
 * same builder so calls chain, as in of().date().oneSpace().level().oneSpace().message(). Most
 * methods add a shared preset instance. Only thread(Function) and oneSpace(String) create a new
 * item.
 */
package com.e1c.core.log;

import com.e1c.base.log.ILogItem;
import com.e1c.core.collection.LineList;

import java.util.function.Function;

public class LogItemsBuilder extends LineList<ILogItem> {
	public static LogItemsBuilder of() {
		return new LogItemsBuilder();
	}
	
	public LogItemsBuilder date() {
		add(DateItem.Default);
		return this;
	}
	
	public LogItemsBuilder thread() {
		add(ThreadItem.Default);
		return this;
	}
	
	public LogItemsBuilder thread(Function<Integer, String> threadInfo) {
		add(new ThreadItem(threadInfo));
		return this;
	}
	
	public LogItemsBuilder oneSpace() {
		add(SeparatorItem.OneSpace);
		return this;
	}
	
	public LogItemsBuilder newLine() {
		add(SeparatorItem.NewLine);
		return this;
	}
	
	/**
	 * Adds a separator with the given text, which may be any string, such as a tab. A null text is
	 * rejected by SeparatorItem.
	 */
	public LogItemsBuilder oneSpace(String sep) {
		add(new SeparatorItem(sep));
		return this;
	}
	
	public LogItemsBuilder level() {
		add(LevelItem.Instance);
		return this;
	}
	
	public LogItemsBuilder exception() {
		add(ExceptionItem.Instance);
		return this;
	}
	
	public LogItemsBuilder source() {
		add(SourceItem.Instance);
		return this;
	}
	
	public LogItemsBuilder message() {
		add(MessageItem.Instance);
		return this;
	}
}
