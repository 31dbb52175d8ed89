package com.e1c.core.concurrent;

import com.e1c.base.concurrent.IStripedLocks;
import com.e1c.core.collection.BucketIndex;
import com.e1c.core.math.Calc;

/*
 * A simple implementation of the Striped Locks pattern based on synchronized monitors.
 */
public class SimpleStripedLocks implements IStripedLocks<Object> {

    /**
     * One monitor per stripe; keys whose hashes map to the same index share a monitor, so holding
     * two stripes at once can deadlock unless callers take them in a fixed order.
     */
    protected final Object[] locks;

    public SimpleStripedLocks(int lockCount) {
        // Rejects zero, negative and non-power-of-two counts before any array is allocated.
        if (!Calc.isPowerOfTwo(lockCount)) {
            throw new IllegalArgumentException(
                "The argument 'lockCount' value must be power of two: 16, 32, 64, 128, 256, ...");
        }

        locks = new Object[lockCount];
        for (int i = 0; i < locks.length; i++) {
            locks[i] = new Object();
        }
    }

    public SimpleStripedLocks() {
        this(32); // Default constructor - will provide 32 locks.
    }

    /*
     * Get the lock object for the provided hash of the key.
     */
    public Object get(int keyHash) {
        return getAt(indexFor(keyHash));
    }

    /*
     * Get the lock object by its index in the lock array.
     */
    public Object getAt(int index) {
        return locks[index];
    }

    /*
     * Get the index of the lock object in the array based on the provided hash of
     * the key.
     */
    public int indexFor(int keyHash) {
        // The array length is passed in every call, so the index always falls within 0 to
        // locks.length - 1.
        return BucketIndex.HashIndex.getIndex(locks.length, keyHash);
    }
}
