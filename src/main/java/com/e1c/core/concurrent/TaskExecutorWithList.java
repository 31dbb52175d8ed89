/*
 * Runs tasks on an ExecutorService and records every future that submit returns in a task list,
 * which callers reach through getTasks. close first passes the list to MayClose.closeOne, then
 * shuts the executor down only when this object created it.
 */
package com.e1c.core.concurrent;

import com.e1c.base.concurrent.IHaveTaskList;
import com.e1c.base.concurrent.ITaskExecutor;
import com.e1c.base.concurrent.ITaskFuture;
import com.e1c.base.concurrent.ITaskList;
import com.e1c.core.MayClose;

import java.io.Closeable;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutorWithList implements ITaskExecutor, IHaveTaskList, Closeable {

    protected ExecutorService executor;
    protected boolean ownExecutor;
    protected ITaskList tasks;
    protected volatile boolean closed = false;

    public ExecutorService getExecutor() {
        return executor;
    }

    public TaskExecutorWithList(int nFixedThreads) {
        // The thread-count constructor builds its own fixed pool and marks it owned, so close
        // shuts it down; a service passed in is left running.
        this(new TaskList(), Executors.newFixedThreadPool(nFixedThreads), true);
    }

    public TaskExecutorWithList(ExecutorService service) {
        this(new TaskList(), service);
    }

    public TaskExecutorWithList(ITaskList list, ExecutorService service) {
        this(list, service, false);
    }

    protected TaskExecutorWithList(ITaskList list, ExecutorService service, boolean ownExecutor) {
        this.ownExecutor = ownExecutor;
        this.executor = Objects.requireNonNull(service);
        this.tasks = Objects.requireNonNull(list);
    }

    /*
     * A method for executing tasks asynchronously; the submitted task is added to the task list.
     */
    public <TResult> ITaskFuture<TResult> submit(Callable<TResult> task) {
        ITaskFuture<TResult> future = FutureTools.submit(executor, task);
        // The future is added after submission, so a fast task may already be done when it enters
        // the list.
        tasks.addTask(future);
        return future;
    }

    public ITaskList getTasks() {
        return tasks;
    }

    @Override
    public synchronized void close() {
        // close is synchronized, and the flag makes every later call return at once.
        if (closed) {
            return;
        }
        closed = true;
        MayClose.closeOne(tasks);
        if (ownExecutor) {
            executor.shutdown();
        }
    }
}
