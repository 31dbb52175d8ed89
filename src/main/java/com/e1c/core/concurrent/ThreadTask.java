/*
 * Runs a Callable on its own thread and stores the outcome as a TaskResult instead of throwing it,
 * so other threads read success or failure through getTaskResult. While the call runs, the task
 * registers itself as the thread's cancellation handle in ThreadTools, so cancellation checks
 * inside the call see its cancel flag. On failure, threads from the dependent-thread supplier are
 * interrupted. Static helpers create and start tasks and gather results or exceptions across
 * several of them.
 */
package com.e1c.core.concurrent;

import com.e1c.base.collection.ILineList;
import com.e1c.base.concurrent.ICancellationHandle;
import com.e1c.base.concurrent.ITask;
import com.e1c.base.concurrent.ITaskName;
import com.e1c.base.concurrent.TaskResult;
import com.e1c.base.exception.AggregateException;
import com.e1c.base.funcs.Act;
import com.e1c.core.collection.LineList;
import com.e1c.meta.Nullable;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

/** ThreadTasks maybe dependent to each other and depend to external threads or processes.
* @param <TResult> Result of executing the task.
*/
public class ThreadTask<TResult> extends Thread implements ITask<TResult>, ICancellationHandle {
	
	protected final Callable<TResult> task;
	/**
	 * Null until run completes, so an unstarted or still running task has no result.
	 */
	protected volatile TaskResult<TResult> taskResult;
	protected volatile boolean cancel = false;
	/**
	 * Queried only when the call fails, so it can return threads created after this task was
	 * built.
	 */
	protected final Supplier<List<Thread>> dependentThreads;
	
	public ThreadTask(Callable<TResult> task) {
		this(task, null, null);
	}
	
	public ThreadTask(Callable<TResult> task, @Nullable String taskName) {
		this(task, taskName, null);
	}
	
	public ThreadTask(Callable<TResult> task, Supplier<List<Thread>> dependentThreads) {
		this(task, null, dependentThreads);
	}
	
	public ThreadTask(Callable<TResult> task, @Nullable String taskName, Supplier<List<Thread>> dependentThreads) {
		// The name check runs before the null check and throws IllegalArgumentException when the
		// task carries a different name of its own.
		super(ThreadTools.getSingleTaskName(task, taskName));
		if (task == null) throw new NullPointerException();
		this.dependentThreads = dependentThreads != null ? dependentThreads : () -> Collections.emptyList();
		this.task = task;
	}
	
	public static <TResult> ThreadTask<TResult> of(@Nullable String taskName, Callable<TResult> task) {
		return new ThreadTask<>(task, taskName);
	}
	
	public static <TResult> ThreadTask<TResult> of(Callable<TResult> task) {
		return of(null, task);
	}
	
	public static ThreadTask of(Act task) {
		String taskName = null;
		if (task instanceof ITaskName) {
			taskName = ((ITaskName)task).getTaskName();
		}
		
		// The Act becomes a Callable returning null; its own task name, if it has one, becomes the
		// thread name.
		return ThreadTask.of(taskName, () -> { task.apply(); return null; });
	}

	public static <TResult> ThreadTask<TResult> start(String taskName, Callable<TResult> task)
	{			
		ThreadTask<TResult> t = ThreadTask.of(taskName, task);
		t.start();
		
		return t;
	}
	
	public static <TResult> ThreadTask<TResult> start(Callable<TResult> task)
	{			
		ThreadTask<TResult> t = ThreadTask.of(null, task);
		t.start();
		
		return t;
	}
	
	public static ThreadTask start(Act task)
	{			
		ThreadTask t = ThreadTask.of(task);
		t.start();
		
		return t;
	}
	
	@Override public void run() {
		// Set first so cancellation checks inside the call find this task's flag; cleared in
		// finally so the thread-local no longer refers to the task after run ends.
		ThreadTools.setCancellationHandle(this);

		try {
			final TResult result = task.call();
			taskResult = new TaskResult<TResult>(task, null, result);
		} catch(Exception e) {
			taskResult = new TaskResult<TResult>(task, e, null);
			interruptDependentThreads();
		} catch(Throwable t) {
			// Throwables that are not Exceptions, such as Errors, are wrapped so the stored
			// failure is an Exception.
			taskResult = new TaskResult<TResult>(task, new RuntimeException(t), null);
			interruptDependentThreads();
		} finally {
			ThreadTools.setCancellationHandle(null);
		}
	}
	
	protected void interruptDependentThreads() {
		List<Thread> threads = this.dependentThreads.get();
		ThreadTools.interruptAllExceptOne(threads, this);
	}
	
	public TaskResult<TResult> getTaskResult() {
		return this.taskResult;
	}
	
	public Callable<TResult> getTask() {
		return this.task;
	}

	@Override
	public String getTaskName() {
		return getName();
	}
	
	// tools to work with ThreadTasks
	public static ILineList<TaskResult> aggregateResults(ThreadTask... tasks) {
		// Tasks without a result yet are skipped, so the list can be shorter than the arguments.
		ILineList<TaskResult> results = new LineList<TaskResult>();
		for (ThreadTask task : tasks) {
			TaskResult result = task.getTaskResult();
			if (result != null) results.add(result);
		}
		return results;
	}
	
	public static AggregateException aggregateExceptions(ThreadTask... tasks) {
		ILineList<Exception> exceptions = new LineList<Exception>();
		for (ThreadTask task : tasks) {
			TaskResult result = task.getTaskResult();
			if (result != null && result.exception != null) {
				exceptions.add(result.exception);
			}
		}
		// Null rather than an empty aggregate when no task failed.
		if (exceptions.size() == 0) return null;
		else return new AggregateException(exceptions);
	}
	
	@Override
	public void cancel() {
		// Only raises the flag without interrupting the thread, so the task stops only when its
		// own code checks for cancellation.
		this.cancel = true;
	}
	
	@Override
	public boolean isCancelRequested() {
		return this.cancel;
	}

}
