/*
 * Keeps a rolling window of text lines in a concurrent map keyed by an ever-growing line index.
 * Once the map is full, writeLine evicts the key at firstIndex and then stores the new line under
 * the next index from maxLineIndex, so the kept indices run from firstIndex up to maxLineIndex.
 * getFrame reads both counters once, clamps the request to that range and returns a read-only view
 * whose methods read the map live by absolute index.
 */
package com.e1c.core.concurrent;

import com.e1c.base.collection.IReadList;
import com.e1c.base.concurrent.IHaveTaskMonitor;
import com.e1c.base.concurrent.ITaskMonitor;
import com.e1c.base.exception.ErrorWrap;
import com.e1c.base.funcs.Act1;
import com.e1c.core.exception.ErrorTools;

import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

public class TaskMonitorLikeMap implements ITaskMonitor, IHaveTaskMonitor {

    /**
     * Maps the absolute line index to its text; entries below firstIndex have been evicted.
     */
    protected final ConcurrentHashMap<Long, String> lines;
    /**
     * Index of the newest line; it starts at -1 so the first write gets index 0.
     */
    protected final AtomicLong maxLineIndex;
    /**
     * Index of the oldest kept line, advanced by one on each eviction.
     */
    protected final AtomicLong firstIndex;
    protected final int maxLines;

    /*
     * This parameter defines the maximum length of the string buffer, i.e.
     * maxLines - the maximum number of lines that the monitor can buffer and yield
     * upon request (at least 100).
     */
    public TaskMonitorLikeMap(int maxLines) {
        // Smaller values are raised to 100, so the window holds at least 100 lines.
        if (maxLines < 100) {
            maxLines = 100;
        }
        this.firstIndex = new AtomicLong(0);
        this.maxLineIndex = new AtomicLong(-1);
        this.maxLines = maxLines;
        lines = new ConcurrentHashMap<>();
    }

    @Override
    public long writeLine(Supplier<String> line) {
        // With maxLines 100, the 101st write removes index 0, moves firstIndex to 1 and stores the
        // new line as index 100.
        if (lines.size() >= maxLines) {
            lines.remove(firstIndex.getAndIncrement());
        }
        long idx = maxLineIndex.incrementAndGet();
        // The supplier is called only here, after the index has been taken.
        lines.put(idx, line.get());
        return idx;
    }

    public long maxSize() {
        // Counts every index handed out so far, evicted lines included, not the number of lines
        // held.
        return maxLineIndex.get() + 1;
    }

    public long firstIndex() {
        return firstIndex.get();
    }

    public IReadList<String> getFrame(long from, long count) {
        long maxBound = maxLineIndex.get() + 1;
        long minBound = firstIndex.get();
        // Example: with firstIndex 50 and newest index 149, getFrame(20, 50) covers indices 50 to
        // 69 with count 20, and getFrame(140, 50) covers 140 to 149 with count 10; a request
        // wholly outside the window gives count 0.
        long maxFrameIndex = Math.max(minBound, Math.min(from + count, maxBound));
        long minFrameIndex = Math.max(minBound, Math.min(from, maxBound));
        long maxFrameCount = maxFrameIndex - minFrameIndex;

        IReadList<String> syncReadList = new IReadList<String>() {

            @Override
            public boolean isEmpty() {
                return maxFrameCount == 0;
            }

            @Override
            public Enumeration<String> getEnumeration() {
                return new Enumeration<String>() {
                    // Each enumeration keeps its own position, starting at the frame's first line.
                    int i = 0;

                    @Override
                    public boolean hasMoreElements() {
                        return i < maxFrameCount;
                    }

                    @Override
                    public String nextElement() {
                        return get(i++);
                    }
                };
            }

            @Override
            public String get(long i) {
                if (i >= maxFrameCount) {
                    throw new IndexOutOfBoundsException("The index is out of bound this ReadList.");
                }
                // A line evicted after the frame was made is not found and reads as the fallback
                // text instead of throwing.
                return lines.getOrDefault(minFrameIndex + i, "");
            }

            @Override
            public String get(int i) {
                if (i >= maxFrameCount) {
                    throw new IndexOutOfBoundsException("The index is out of bound this ReadList.");
                }
                return lines.getOrDefault(minFrameIndex + i, "");
            }

            @Override
            public IReadList<String> subList(long index, long count) {
                // The start is capped at the frame's end and the count at what remains, then
                // getFrame clamps again against the current counters, so the sublist may start
                // later if lines were evicted in the meantime.
                long start = Math.min(maxFrameIndex, minFrameIndex + index);
                try {
                    return getFrame(start, Math.min(maxFrameIndex - start, count));
                } catch (Exception e) {
                    throw ErrorWrap.toRuntimeException(e);
                }
            }

            @Override
            public void forAll(Act1<String> next) {
                for (long i = 0; i < maxFrameCount; i++) {
                    try {
                        next.accept(get(i));
                    } catch (Exception e) {
                        throw ErrorTools.smartWrap(e);
                    }
                }
            }

            @Override
            public int knownSize() {
                // Throws ArithmeticException if the frame count does not fit in an int.
                return Math.toIntExact(maxFrameCount);
            }

            @Override
            public long knownSizeLong() {
                return maxFrameCount;
            }

            @Override
            public String firstOrDefault(String defaultValue) {
                if (maxFrameCount == 0) {
                    return defaultValue;
                }
                return lines.getOrDefault(minFrameIndex, defaultValue);
            }

            @Override
            public String firstOrCompute(com.e1c.base.funcs.Supplier<String> defaultValue) {
                if (maxFrameCount == 0) {
                    try {
                        return defaultValue.get();
                    } catch (Exception e) {
                        throw ErrorWrap.toRuntimeException(e);
                    }
                }

                // The computed value is not stored, so a line evicted since the frame was made does
                // not come back below firstIndex.
                String line = lines.get(minFrameIndex);
                if (line != null) {
                    return line;
                }
                try {
                    return defaultValue.get();
                } catch (Exception e) {
                    throw ErrorWrap.toRuntimeException(e);
                }
            }

            @Override
            public String first() {
                if (maxFrameCount == 0) {
                    throw new IndexOutOfBoundsException("The given ReadList is empty.");
                }
                return lines.getOrDefault(minFrameIndex, "");
            }

            @Override
            public String single() {
                if (maxFrameCount != 1) {
                    throw new IndexOutOfBoundsException("The given ReadList must have single element.");
                }
                return lines.getOrDefault(minFrameIndex, "");
            }

            @Override
            public String lastOrDefault(String defaultValue) {
                if (maxFrameCount == 0) {
                    return defaultValue;
                }
                // Unlike firstOrDefault, a missing last line yields the fallback text here, not
                // defaultValue.
                return lines.getOrDefault(maxFrameIndex - 1, "");
            }

            @Override
            public String lastOrCompute(com.e1c.base.funcs.Supplier<String> defaultValue) {
                if (maxFrameCount == 0) {
                    try {
                        return defaultValue.get();
                    } catch (Exception e) {
                        throw ErrorWrap.toRuntimeException(e);
                    }
                }

                long lastIdx = (maxFrameIndex - 1);
                // Unlike firstOrCompute, the computed value is stored in the map under the last
                // index, so later reads of that line return it.
                return lines.computeIfAbsent(lastIdx, k -> {
                    try {
                        return defaultValue.get();
                    } catch (Exception e) {
                        throw ErrorWrap.toRuntimeException(e);
                    }
                });
            }

            @Override
            public String last() {
                if (maxFrameCount == 0) {
                    throw new IndexOutOfBoundsException("The given ReadList is empty.");
                }
                return lines.getOrDefault(maxFrameIndex - 1, "");
            }

        };

        return syncReadList;
    }

    /**
     * The monitor serves as its own provider.
     */
    public ITaskMonitor getTaskMonitor() {
        return this;
    }

}
