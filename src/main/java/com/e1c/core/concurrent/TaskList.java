package com.e1c.core.concurrent;

import com.e1c.base.collection.ILineList;
import com.e1c.base.concurrent.IReadWriteLock;
import com.e1c.base.concurrent.ITaskFuture;
import com.e1c.base.concurrent.ITaskList;
import com.e1c.base.funcs.Act1;
import com.e1c.base.funcs.Predicate;
import com.e1c.core.MayClose;
import com.e1c.core.collection.LineList;
import com.e1c.core.exception.ErrorTools;
import com.e1c.meta.Idempotent;
import com.e1c.meta.Nullable;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

/*
 * A list of submitted tasks guarded by a read-write lock, used by asynchronous task executors.
 * This class does not have a way to retrieve elements by index, delete by index, etc.
 */
public class TaskList implements ITaskList, Closeable {

    protected final ILineList<ITaskFuture> list;
    /**
     * Never assigned in the shown methods; it stays 0.
     */
    protected volatile int hashCode = 0;
    protected final IReadWriteLock readWriteLock;

    public TaskList() {
        this(new LineList<>(), new ReadWriteLocker());
    }

    protected TaskList(ILineList<ITaskFuture> list, IReadWriteLock readWriteLock) {
        this.list = list;
        this.readWriteLock = readWriteLock;
    }

    @Override
    public void addTask(ITaskFuture<?> task) {
        readWriteLock.writeLock().lock();
        try {
            list.add(task);
        } finally {
            readWriteLock.writeLock().unlock();
        }
    }

    public int countTasks() {
        readWriteLock.readLock().lock();
        try {
            return list.size();
        } finally {
            readWriteLock.readLock().unlock();
        }
    }

    public boolean hasCompletedTasks() {
        readWriteLock.readLock().lock();
        try {
            // The scan runs under the read lock, so no compaction or close can reshuffle the list
            // during it.
            return findFirstCompletedTask() >= 0;
        } finally {
            readWriteLock.readLock().unlock();
        }
    }

    public void forAll(Act1<ITaskFuture<?>> next) {
        readWriteLock.readLock().lock();
        try {
            for (ITaskFuture<?> t : list) {
                // The callback runs while the read lock is held; calling addTask, compaction or
                // close from it would try to take the write lock in the same thread.
                next.accept(t);
            }
        } catch (Exception e) {
            throw ErrorTools.smartWrap(e);
        } finally {
            readWriteLock.readLock().unlock();
        }
    }

    protected void closeTask(@Nullable ITaskFuture task) {
        // Closes the task's result value first, then the task; a null entry found by compaction
        // has nothing to close.
        if (task == null) return;
        MayClose.closeOne(task.getResult().result);
        MayClose.closeOne(task);
    }

    /*
     * Removes and closes the completed tasks accepted by the given predicate.
     */
    public void compaction(Predicate<ITaskFuture<?>> remove) {
        readWriteLock.writeLock().lock();
        try {
            // Find the first completed task.
            int iFree = findFirstCompletedTask();
            if (iFree < 0) {
                return; // All tasks are running, nothing to do here.
            }

            // Move all kept tasks to the beginning of the list.
            for (int iRead = iFree; iRead < list.size(); iRead++) {
                ITaskFuture task = list.get(iRead);
                // Running tasks are always kept, whatever the predicate says.
                if (isDone(task) && remove.test(task)) {
                    closeTask(task);
                } else {
                    list.set(iRead, null); // The 'task' variable contains a link to the value, so we can remove it early.
                    list.set(iFree, task);
                    iFree++;
                }
            }

            list.shrinkTo(iFree);
        } catch (Exception e) {
            throw ErrorTools.smartWrap(e);
        } finally {
            readWriteLock.writeLock().unlock();
        }
    }

    /*
     * Search for the first completed task.
     */
    protected int findFirstCompletedTask() {
        for (int i = 0; i < list.size(); i++) {
            ITaskFuture task = list.get(i);
            if (isDone(task)) {
                return i;
            }
        }
        return -1;
    }

    protected boolean isDone(ITaskFuture task) {
        // A null entry counts as done, so it is passed to the predicate and may be removed.
        if (task == null) {
            return true;
        }
        return task.isDone();
    }

    @Override
    @Idempotent
    public void close() {
        List<ITaskFuture> copy = null;
        readWriteLock.writeLock().lock();
        try {
            // An empty list returns at once, so repeated close() calls do nothing.
            if (list.size() == 0) {
                return;
            }

            // Tasks are closed outside the lock, so closing code cannot block adders or readers;
            // tasks added afterwards stay in the list.
            copy = new ArrayList<>(list);
            list.clear();
        } finally {
            readWriteLock.writeLock().unlock();
        }

        for (ITaskFuture task : copy) {
            closeTask(task);
        }
    }
}
