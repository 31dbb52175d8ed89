package com.e1c.base.io;

/**
 * Flushes objects in the background.
 */
public interface IAsyncFlusher {
    /**
     * Asks for the object to be flushed soon.
     *
     * @return false when a flush of it is already pending or was done too recently.
     */
    boolean claimFlush(IFlushSupported obj);
}
