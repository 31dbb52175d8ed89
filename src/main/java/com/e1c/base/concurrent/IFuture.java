package com.e1c.base.concurrent;

/**
 * The pending result of a task, which may be cancelled.
 */
public interface IFuture<T> extends ICancellationHandle {
    /**
     * Does not block; getValue waits while this is false.
     */
    boolean isDone();

    /**
     * Waits for the task and gives its value, or throws its error.
     */
    T getValue() throws Exception;
}
