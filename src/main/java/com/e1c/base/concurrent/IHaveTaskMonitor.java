package com.e1c.base.concurrent;

/**
 * Something with a task monitor.
 */
public interface IHaveTaskMonitor {
    /**
     * Tasks write their lines to this monitor through writeLine.
     */
    ITaskMonitor getTaskMonitor();
}
