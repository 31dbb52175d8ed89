package com.e1c.base.concurrent;

import java.util.concurrent.Callable;

/**
 * A named task around the callable that does the work.
 */
public interface ITask<T> extends ITaskName {
    /**
     * The callable itself, not its result; calling it runs the work again.
     */
    Callable<T> getTask();
}
