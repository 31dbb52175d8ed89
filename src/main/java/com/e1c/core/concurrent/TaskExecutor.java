package com.e1c.core.concurrent;

import com.e1c.base.concurrent.ITaskExecutor;
import com.e1c.base.concurrent.ITaskFuture;
import com.e1c.meta.Idempotent;

import java.io.Closeable;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor implements ITaskExecutor, Closeable {

    /**
     * Executor ownership decides whether close() shuts it down; an executor passed in from outside
     * is left running.
     */
    protected ExecutorService executor;
    protected boolean ownExecutor;
    protected volatile boolean closed = false;

    public ExecutorService getExecutor() {
        return executor;
    }

    public TaskExecutor(int nFixedThreads) {
        // The pool is created here, so this instance owns it and shuts it down on close().
        this(Executors.newFixedThreadPool(nFixedThreads), true);
    }

    public TaskExecutor(ExecutorService service) {
        this(service, false);
    }

    protected TaskExecutor(ExecutorService service, boolean ownExecutor) {
        this.ownExecutor = ownExecutor;
        this.executor = Objects.requireNonNull(service);
    }

    /*
     * A method for executing tasks asynchronously.
     */
    public <TResult> ITaskFuture<TResult> submit(Callable<TResult> task) {
        return FutureTools.submit(executor, task);
    }

    @Override
    @Idempotent
    public synchronized void close() {
        // Repeated close() calls return here, so an owned executor is closed at most once.
        if (closed) {
            return;
        }
        // Set before closing the executor; closed is not checked by submit(), so tasks can still
        // be submitted afterwards to an executor handed in, which close() leaves running.
        closed = true;
        if (ownExecutor) {
            executor.shutdown();
        }
    }
}
