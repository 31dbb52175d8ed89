package com.e1c.base.concurrent;

/**
 * Something with a list of tasks.
 */
public interface IHaveTaskList {
    /**
     * Callers record their submitted futures here through ITaskList.addTask.
     */
    ITaskList getTasks();
}
