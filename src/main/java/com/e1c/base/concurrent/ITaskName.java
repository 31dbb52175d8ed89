package com.e1c.base.concurrent;

/**
 * Something with a task name.
 */
public interface ITaskName {
    /**
     * A name for display; nothing here requires it to be unique.
     */
    String getTaskName();
}
