package com.e1c.base.concurrent;

import java.util.concurrent.Callable;

/**
 * How a task ended: its result, or the error it threw.
 */
public class TaskResult<T> {
    public final Callable<T> task;
    /**
     * Check this first; result has meaning only when the task did not throw.
     */
    public final Exception exception;
    public final T result;

    public TaskResult(Callable<T> task, Exception exception, T result) {
        this.task = task;
        this.exception = exception;
        this.result = result;
    }
}
