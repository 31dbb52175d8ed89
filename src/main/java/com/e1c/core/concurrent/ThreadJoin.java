package com.e1c.core.concurrent;

import com.e1c.base.concurrent.TaskResult;
import com.e1c.base.exception.AggregateException;
import com.e1c.core.exception.ErrorTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeoutException;

public class ThreadJoin {

    @SafeVarargs
    public static <TThread extends Thread> void all(TThread... threads) throws AggregateException {
        all(Arrays.asList(threads));
    }

    /**
     * Polls each thread in 10 ms joins and returns the first failure, interrupting the others;
     * timeoutMillis is not used, so it waits until all threads end.
     */
    public static Exception allSuccessed(List<Thread> threads, long timeoutMillis) {
        int completedCount = 0;

        while (completedCount < threads.size()) {
            completedCount = 0;
            for (Thread t : threads) {
                try {
                    boolean completed = false;
                    if (t.isAlive()) {
                        t.join(10);
                        completed = !t.isAlive();
                    } else {
                        completed = true;
                    }

                    if (completed) {
                        completedCount += 1;
                        // An interrupted flag on a finished thread is treated as a group failure.
                        if (t.isInterrupted()) {
                            ThreadTools.interruptAllExceptOne(threads, t);
                            return new InterruptedException();
                        }
                        if (t instanceof ThreadTask) {
                            ThreadTask tt = (ThreadTask) t;

                            TaskResult tr = tt.getTaskResult();
                            // Assumes a finished ThreadTask always has a result; a null result
                            // throws NullPointerException here.
                            if (tr.exception != null) {
                                ThreadTools.interruptAllExceptOne(threads, t);
                                return tr.exception;
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    // The waiting thread was interrupted; the other threads are interrupted and
                    // the exception is returned without rethrowing.
                    ThreadTools.interruptAllExceptOne(threads, t);
                    return e;
                }

                if (completedCount == threads.size()) {
                    break;
                }
            }
        }

        return null;
    }

    /*
     * The method for waiting for a thread group (thread pool) to complete.
     * The method throws an aggregate exception if one or more threads in the group have stopped running early due to an error.
     */
    public static <TThread extends Thread> void all(java.util.List<TThread> threads)
            throws AggregateException {
        List<Exception> exceptions = new ArrayList<>();

        // Threads are joined one after another with no timeout; failures from all threads are
        // collected before anything is thrown.
        for (Thread t : threads) {
            if (t == null) {
                continue;
            }
            var threadEx = one(t);
            if (threadEx != null) {
                exceptions.add(threadEx);
            }
        }

        if (exceptions.size() > 0) {
            throw new AggregateException(exceptions);
        }
    }

    /*
     * The method for waiting for a thread group (thread pool) to complete.
     * The method throws an aggregate exception if one or more threads in the group have stopped running early
     * due to an error.
     * CancellationException are ignored.
     */
    @SafeVarargs
    public static <TThread extends Thread> void cancelable(TThread... threads) throws AggregateException {
        if (threads == null) {
            return;
        }

        // The capacity is only a sizing guess; the list grows if more threads fail.
        List<Exception> exceptions = new ArrayList<>(threads.length / 2);
        for (Thread t : threads) {
            if (t == null) {
                continue;
            }
            var threadEx = one(t);
            if (threadEx != null) {
                exceptions.add(threadEx);
            }
        }

        if (exceptions.size() == 0) {
            return;
        }

        // Throws only if some failure is not a cancellation; an all-cancelled group counts as
        // success.
        if (ErrorTools.isAllInstanceOf(exceptions, CancellationException.class)) {
            return;
        }

        throw new AggregateException(exceptions);
    }

    /*
     * Waits for a thread to complete and returns the exception it ended with, if any.
     */
    public static Exception one(Thread thread) {
        return one(thread, 0);
    }

    public static Exception one(Thread thread, long timeoutMillis) {
        try {
            // A timeout of 0 means wait without limit, so the alive check after it only triggers
            // for positive timeouts.
            thread.join(timeoutMillis);
            if (thread.isAlive()) {
                return new TimeoutException(
                    "The thread '" + ThreadTools.getTaskName(thread) + "' timed out after " + timeoutMillis + " ms.");
            }
            if (!(thread instanceof ThreadTask)) {
                return null;
            }
            ThreadTask threadTask = (ThreadTask) thread;
            TaskResult result = threadTask.getTaskResult();
            // A ThreadTask with no recorded result is treated as success.
            if (result == null) {
                return null;
            }
            return result.exception;
        } catch (InterruptedException e) {
            // The caller's interrupt flag is restored, so later joins end at once, and the
            // exception is returned.
            Thread.currentThread().interrupt();
            return e;
        }
    }
}
