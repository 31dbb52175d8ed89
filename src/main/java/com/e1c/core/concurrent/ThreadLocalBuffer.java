/*
 * Gives each thread its own byte array of the set size, created on that thread's first get.
 */
package com.e1c.core.concurrent;

public class ThreadLocalBuffer {
    public final int size;
    public final ThreadLocal<byte[]> buffer;

    public ThreadLocalBuffer(int bufferSize) {
        this.size = bufferSize;
        buffer = ThreadLocal.withInitial(() -> new byte[this.size]);
    }

}
