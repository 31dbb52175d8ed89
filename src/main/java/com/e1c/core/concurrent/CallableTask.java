/*
 * Runs a subclass's task() as a Callable and records progress, start and finish times and a state
 * flag in atomic fields that other threads can read; the task monitor is created lazily on first
 * request. call() resets these fields and marks the task started. On success it sets progress 100
 * and the done state; on any Throwable it marks the task interrupted and passes the Throwable to
 * viewException before rethrowing it.
 */
package com.e1c.core.concurrent;

import com.e1c.base.concurrent.IHaveTaskMonitor;
import com.e1c.base.concurrent.ITask;
import com.e1c.base.concurrent.ITaskMonitor;
import com.e1c.base.concurrent.ITaskProgress;
import com.e1c.base.funcs.Supplier;
import com.e1c.core.Lazy;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

@SuppressWarnings("unused")
public abstract class CallableTask<TResult>
        implements IHaveTaskMonitor, ITaskProgress, ITask<TResult>, Callable<TResult> {

    protected final AtomicInteger progress = new AtomicInteger(0);
    protected final AtomicLong startMillis = new AtomicLong(0);
    protected final AtomicLong finishMillis = new AtomicLong(0);
    protected final String taskName;
    protected final Lazy<ITaskMonitor> monitor;
    /**
     * Holds 0 before the first call, then 1 (started), 2 (done) or 4 (interrupted); call sets the
     * whole value rather than combining bits.
     */
    protected final AtomicInteger state = new AtomicInteger(0);


    public CallableTask() {
        this("Unknown task", 0);
    }

    public CallableTask(String taskName) {
        this(taskName, 0);
    }

    public CallableTask(String taskName, Supplier<ITaskMonitor> createMonitor) {
        if (taskName == null)
            throw new NullPointerException();
        this.taskName = taskName;
        this.monitor = new Lazy<>(createMonitor);
    }

    public CallableTask(String taskName, int maxMonitorLines) {
        // A positive line limit creates a TaskMonitorLikeMap with that limit on first use; zero or
        // a negative limit uses TaskMonitorStub.
        this(taskName, maxMonitorLines <= 0 ? TaskMonitorStub::new : (() -> new TaskMonitorLikeMap(maxMonitorLines)));
    }

    public boolean interrupted() {
        return (state.get() & TASK_STATE_INTERRUPTED) == 4;
    }


    @Override
    public int progress() {
        return progress.get();
    }

    public long startMillis() {
        return startMillis.get();
    }

    public long finishMillis() {
        return finishMillis.get();
    }

    @Override
    public long passedMillis() {
        final int s = state.get();
        // While the task runs, elapsed time is measured up to now; otherwise it is finish minus
        // start, clamped at 0, which gives 0 before any call, since both are 0.
        if ((s & TASK_STATE_STARTED) == TASK_STATE_STARTED) {
            return System.currentTimeMillis() - startMillis.get();
        }

        long delta = finishMillis.get() - startMillis.get();
        return Math.max(delta, 0);
    }

    @Override
    public long estimatedMillis() {
        return Long.MAX_VALUE;
    }



    public abstract TResult task() throws Exception;
    protected void viewException(Throwable ex) {}

    @Override
    public TResult call() throws Exception {
        progress.set(0);
        startMillis.set(System.currentTimeMillis());
        // Finish is set equal to start before the state changes, so a reader that still sees an
        // earlier state gets 0 rather than a span that mixes two runs.
        finishMillis.set(startMillis.get());
        state.set(TASK_STATE_STARTED);
        TResult result = null;
        try {
            result = task();
            progress.set(100);
            finishMillis.set(System.currentTimeMillis());
            state.set(TASK_STATE_DONE);
            return result;
        } catch (Throwable t) {
            finishMillis.set(System.currentTimeMillis());
            state.set(TASK_STATE_INTERRUPTED);
            viewException(t);
            // The Throwable is rethrown unchanged after its state and finish time are recorded.
            throw t;
        }
    }


    public String getTaskName() {
        return taskName;
    }

    @Override
    public String toString() {
        return getTaskName();
    }


    @Override
    public Callable<TResult> getTask() {
        return this;
    }

    @Override
    public ITaskMonitor getTaskMonitor() {
        return monitor.get();
    }



    protected final int TASK_STATE_STARTED = 1;
    protected final int TASK_STATE_DONE = 2;
    protected final int TASK_STATE_INTERRUPTED = 4;
}
