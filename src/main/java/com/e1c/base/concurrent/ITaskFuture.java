package com.e1c.base.concurrent;

/**
 * The pending result of a named task.
 */
public interface ITaskFuture<T> extends IFuture<T>, ITask<T> {
    /**
     * Waits for the task and gives its value and error together.
     */
    TaskResult<T> getResult();
}
