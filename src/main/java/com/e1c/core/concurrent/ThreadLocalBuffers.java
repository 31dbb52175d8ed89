/*
 * Shared per-thread buffers of 1024, 2048 and 10240 bytes, each thread reusing its own array.
 */
package com.e1c.core.concurrent;

public class ThreadLocalBuffers {

    public static final ThreadLocalBuffer Bytes1024 = new ThreadLocalBuffer(1024);
    public static final ThreadLocalBuffer Bytes2048 = new ThreadLocalBuffer(2048);
    public static final ThreadLocalBuffer Bytes10Kb = new ThreadLocalBuffer(1024 * 10);

}
