package com.e1c.base.concurrent;

/**
 * A fixed set of locks; a key hash picks one of them.
 */
public interface IStripedLocks<L> {
    L get(int keyHash);

    L getAt(int index);

    /**
     * Equal keys share a lock, because equal hashes pick the same index.
     */
    int indexFor(int keyHash);
}
