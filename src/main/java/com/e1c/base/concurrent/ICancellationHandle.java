package com.e1c.base.concurrent;

/**
 * Asks a running task to stop; the task checks the request itself.
 */
public interface ICancellationHandle {
    void cancel();

    /**
     * Tasks poll this themselves; work between two checks still runs after cancel().
     */
    boolean isCancelRequested();
}
