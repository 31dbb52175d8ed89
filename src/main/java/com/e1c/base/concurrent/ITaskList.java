package com.e1c.base.concurrent;

/**
 * Keeps submitted tasks.
 */
public interface ITaskList {
    /**
     * Takes futures of any result type, so one list holds mixed tasks.
     */
    void addTask(ITaskFuture<?> task);
}
