package com.e1c.base.concurrent;

import com.e1c.base.collection.IReadList;

import java.util.function.Supplier;

/**
 * Keeps the lines that a task writes about its work; lines are numbered from 0 in the order
 * written, and old lines may be dropped.
 */
public interface ITaskMonitor {
    /**
     * @return the index of the written line.
     */
    long writeLine(Supplier<String> line);

    /**
     * @return the number of lines written so far.
     */
    long maxSize();

    /**
     * @return the index of the oldest line still kept.
     */
    long firstIndex();

    /**
     * Kept lines run from firstIndex() to maxSize() - 1; e.g. with 100 written and 60 the first
     * kept, 40 lines remain.
     */
    IReadList<String> getFrame(long from, long count);
}
