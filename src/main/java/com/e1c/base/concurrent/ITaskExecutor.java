package com.e1c.base.concurrent;

import java.util.concurrent.Callable;

/**
 * Runs tasks.
 */
public interface ITaskExecutor {
    <T> ITaskFuture<T> submit(Callable<T> task);
}
