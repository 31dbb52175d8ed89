/*
 * Callable that carries a required, non-empty name and optionally runs an inner Callable. The name
 * is reported through ITask and toString.
 */
package com.e1c.core.concurrent;

import com.e1c.base.concurrent.ITask;

import java.util.concurrent.Callable;

/**
 * Thread Safe.
 * @param <V>
 */
public class NamedTask<V> implements Callable<V>, ITask<V> {

    protected final String taskName;
    protected final Callable<V> callable;

    public NamedTask(String taskName) {
        this (taskName, null);
    }

    public NamedTask(String taskName, Callable<V> callable) {
        if (taskName == null || taskName.isEmpty())
            throw new IllegalArgumentException("The argument 'taskName' can not be null or empty.");

        this.taskName = taskName;
        this.callable = callable;
    }

    public static <V> NamedTask<V> of(String taskName, Callable<V> callable) {
        return new NamedTask<V>(taskName, callable);
    }

    @Override
    public String toString() {
        return getTaskName();
    }

    @Override
    public V call() throws Exception {
        // With no inner callable, the task does nothing and yields null.
        if (callable != null) {
            return callable.call();
        }
        return null;
    }

    @Override
    public String getTaskName() {
        return taskName;
    }

    @Override
    public Callable<V> getTask() {
        // Returns this named wrapper rather than the inner callable, so the task handed out keeps
        // its name and null-safe call.
        return this;
    }
}
