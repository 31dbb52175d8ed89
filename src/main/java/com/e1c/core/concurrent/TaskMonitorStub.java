/*
 * A monitor that discards everything: writeLine returns -1 without calling the supplier, the size
 * stays 0 and every frame is empty.
 */
package com.e1c.core.concurrent;

import com.e1c.base.collection.IReadList;
import com.e1c.base.concurrent.ITaskMonitor;
import com.e1c.core.collection.ReadList;

import java.util.function.Supplier;

public class TaskMonitorStub implements ITaskMonitor {

    @Override
    public long writeLine(Supplier<String> line) {
        return -1;
    }

    public long maxSize() {
        return 0;
    }

    public long firstIndex() {
        return -1;
    }

    public IReadList<String> getFrame(long from, long count) {
        return ReadList.empty();
    }

}
