/*
 * Checks that each thread gets its own byte buffer per size, 1024, 2048 or 10240 bytes, and gets
 * the same array back on every call from that thread.
 */
package com.e1c.core.concurrent;

import org.junit.jupiter.api.Test;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.jupiter.api.Assertions.*;

class ThreadLocalBufferTest {

    @Test
    void reusablePerThreadByteBuffers() throws InterruptedException {
        byte[] mine = ThreadLocalBuffers.Bytes2048.buffer.get();
        assertEquals(2048, mine.length);
        // A second get on the same thread returns the same array, not a new one.
        assertSame(mine, ThreadLocalBuffers.Bytes2048.buffer.get());
        assertEquals(1024, ThreadLocalBuffers.Bytes1024.buffer.get().length);
        assertEquals(10240, ThreadLocalBuffers.Bytes10Kb.buffer.get().length);

        AtomicReference<byte[]> other = new AtomicReference<>();
        Thread t = new Thread(() -> other.set(ThreadLocalBuffers.Bytes2048.buffer.get()));
        t.start();
        t.join();
        assertEquals(2048, other.get().length);
        // Another thread gets its own 2048-byte array.
        assertNotSame(mine, other.get());
    }
}
