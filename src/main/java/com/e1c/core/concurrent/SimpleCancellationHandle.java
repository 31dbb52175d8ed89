/*
 * Minimal cancellation handle: cancel sets a volatile flag that isCancelRequested reads from any
 * thread.
 */
package com.e1c.core.concurrent;

import com.e1c.base.concurrent.ICancellationHandle;

public class SimpleCancellationHandle implements ICancellationHandle {

    volatile boolean canceled = false;

    @Override
    public void cancel() {
        canceled = true;
    }

    @Override
    public boolean isCancelRequested() {
        return canceled;
    }
}
