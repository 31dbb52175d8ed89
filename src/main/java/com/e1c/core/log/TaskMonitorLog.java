/*
 * Sends every log level to the writeLine of one task monitor, so trace, info, warn and severe
 * lines carry no level marker. Messages are passed on as suppliers and are not evaluated here.
 */
package com.e1c.core.log;

import com.e1c.base.concurrent.ITaskMonitor;
import com.e1c.base.log.ILightLog;
import com.e1c.core.text.Str;
import com.e1c.meta.Nullable;

import java.util.Objects;
import java.util.function.Supplier;

public class TaskMonitorLog implements ILightLog {
	protected ITaskMonitor mon;
	
	public TaskMonitorLog(ITaskMonitor mon) {
		this.mon = Objects.requireNonNull(mon);
	}
	
	public String buildMsg(Object... items){
		return Str.concat(items);
	}

	@Override
	public ILightLog trace(Supplier<String> msg) {
		mon.writeLine(msg);
		return this;
	}

	@Override
	public ILightLog info(Supplier<String> msg) {
		mon.writeLine(msg);
		return this;
	}

	@Override
	public ILightLog warn(Supplier<String> msg) {
		mon.writeLine(msg);
		return this;
	}

	@Override
	public ILightLog severe(Supplier<String> msg) {
		mon.writeLine(msg);
		return this;
	}

	@Override
	public ILightLog severe(Throwable er) {
		return severe(null, er);
	}

	@Override
	public ILightLog severe(@Nullable String msg, Throwable er) {
		// The text is built inside the supplier by joining msg and the error's message with
		// Str.concat. A null error contributes a null message.
		mon.writeLine(() -> {
			String errorMsg = er != null ? er.getMessage() : null;
			return buildMsg(msg, errorMsg);
		});
		return this;
	}
}
