package com.e1c.base.io;

/**
 * Something that buffers its output and can flush it.
 */
public interface IFlushSupported {
    /**
     * @return true when something was flushed.
     */
    boolean flush();

    /**
     * @return the time of the last flush in Unix milliseconds, 0 when never flushed.
     */
    long lastFlushTime();
}
