/*
 * Pairs a Future with the Callable that produced it and a task name. Status and cancel calls go to
 * the Future, and results are built through FutureTools together with the task.
 */
package com.e1c.core.concurrent;

import com.e1c.base.concurrent.ITaskFuture;
import com.e1c.base.concurrent.TaskResult;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;

public class TaskFuture<TResult> implements ITaskFuture<TResult> {

    protected final Future<TResult> future;
    protected final Callable<TResult> task;
    protected final String taskName;

    public TaskFuture(Future<TResult> future, Callable<TResult> task) {
        this(future, task, null);
    }

    public TaskFuture(Future<TResult> future, Callable<TResult> task, String taskName) {
        // Both the future and the task are required, while the name may be null and is passed to
        // ThreadTools.getSingleTaskName with the task.
        if (future == null) {
            throw new NullPointerException();
        }
        if (task == null) {
            throw new NullPointerException();
        }

        this.task = task;
        this.future = future;
        this.taskName = ThreadTools.getSingleTaskName(task, taskName);
    }

    public Callable<TResult> getTask() {
        return task;
    }

    @Override
    public TaskResult<TResult> getResult() {
        return FutureTools.getTaskResult(future, task);
    }

    @Override
    public boolean isDone() {
        return future.isDone();
    }

    public TResult getValue() throws Exception, TimeoutException, CancellationException, InterruptedException {
        return FutureTools.getValue(future, task);
    }

    public void cancel() {
        // Passing false means a task already running is not interrupted; only a task not yet
        // started is kept from running.
        future.cancel(false);
    }

    @Override
    public boolean isCancelRequested() {
        // This reports the Future's cancelled state, which turns true once cancel succeeds, even
        // if a started task keeps running.
        return future.isCancelled();
    }

    public String getTaskName() {
        return taskName;
    }
}
