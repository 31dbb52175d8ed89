/*
 * Helpers shared by ThreadTask and ThreadSleep: naming threads and tasks, cancellation checks that
 * combine the interrupt flag with a per-thread ICancellationHandle, interrupting a group of
 * threads, and the thread-local holding that handle, which ThreadTask.run sets and clears.
 */
package com.e1c.core.concurrent;

import com.e1c.base.FirstNotNull;
import com.e1c.base.concurrent.ICancellationHandle;
import com.e1c.base.concurrent.ITaskName;
import com.e1c.meta.Nullable;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;

public class ThreadTools {
	
	public static String getTaskName(Thread thread) {
		if (thread instanceof ITaskName) {
			return ((ITaskName)thread).getTaskName();
		}
		else {
			String name = thread.getName();
			// A null or empty thread name falls back to the id, e.g. "Thread-42".
			if (name == null || name.isEmpty()) {
				name = "Thread-" + thread.getId();
			}
			return name;
		}
	}
	
	public static String getTaskName(Thread thread, @Nullable ICancellationHandle cancellationHandle) {
		if (thread instanceof ITaskName) {
			return ((ITaskName)thread).getTaskName();
		}
		else if (cancellationHandle instanceof ITaskName) {
			return ((ITaskName)cancellationHandle).getTaskName();
		}
		else {
			String name = thread.getName();
			if (name == null || name.isEmpty()) {
				name = "Thread-" + thread.getId();
			}
			return name;
		}
	}
	
	public static String getSingleTaskName(Callable task, @Nullable String taskName) {
		if (!(task instanceof ITaskName)) return FirstNotNull.of(taskName, "Unknown task");
		
		String baseName = ((ITaskName)task).getTaskName(); // read interface name
		// A task that names itself keeps that name: a null or equal taskName returns it, a
		// different one (task "Load" given "Save") throws, and the "Unknown task" placeholder
		// counts as unnamed.
		if (baseName.equals("Unknown task")) return FirstNotNull.of(taskName, "Unknown task");
		else if(taskName != null && !taskName.equals(baseName)) throw new IllegalArgumentException("You cannot change task name from '" + baseName + "' to '" + taskName + "'.");
		else return baseName;
	}
	
	//cancellation tools
	public static void checkCancelRequested() throws CancellationException {
		// Thread.interrupted clears the interrupt flag, so it is no longer set after the
		// CancellationException.
		if (Thread.interrupted()) {
			Thread thread = Thread.currentThread();
			String name = getTaskName(thread);
			throw new CancellationException("Thread '" + name + "' was cancelled.");
		}
	}
	
	public static void checkCancelRequested(@Nullable ICancellationHandle cancellationHandle) throws CancellationException {
		// The interrupt flag is checked before the handle's cancel flag.
		checkCancelRequested();
		if (cancellationHandle != null && cancellationHandle.isCancelRequested()) {
			Thread thread = Thread.currentThread();
			String name = getTaskName(thread, cancellationHandle);
			throw new CancellationException("Thread '" + name + "' was cancelled.");
		}
	}
	
	/** Interrupts all alive threads in collection except one.
	*/
	public static void interruptAllExceptOne(List<Thread> threads, Thread exceptOne) {
		for (Thread thread : threads) {
			// Threads are compared with equals, and finished threads in the list are left alone.
			if (!thread.equals(exceptOne)) {
				if(thread.isAlive()) thread.interrupt();
			}
		}
	}
	
	protected static ThreadLocal<ICancellationHandle> cancellationHandle = new ThreadLocal<>();
	
	public static void setCancellationHandle(ICancellationHandle handle) {
		// Null removes the entry instead of storing null.
		if (handle == null) cancellationHandle.remove(); else cancellationHandle.set(handle);
	}
	
	public static ICancellationHandle getCancellationHandle() {
		return cancellationHandle.get();
	}
}
