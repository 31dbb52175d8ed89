package com.e1c.base.concurrent;

/**
 * The progress of a task.
 */
public interface ITaskProgress {
    /**
     * @return percents done, 0 to 100.
     */
    int progress();

    long passedMillis();

    /**
     * Milliseconds, in the same unit as passedMillis().
     */
    long estimatedMillis();
}
