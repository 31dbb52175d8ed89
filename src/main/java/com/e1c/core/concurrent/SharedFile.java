/*
 * Coordinates access to one file object among threads of this process and among processes, using
 * an OS file lock on a lock file from LockRandomAccessFile. Read mode takes a shared lock and
 * other modes an exclusive one. Callers asking for the mode already held share the current
 * SharedRef, while others wait on lockerSync until that lock is released. closeAndReleaseLock,
 * registered as the SharedRef close action, closes the file object, releases the OS lock and
 * signals waiters. Opening is serialized on syncRoot, and close leaves the lock file open while
 * references remain.
 */
package com.e1c.core.concurrent;

import com.e1c.base.ISharedRef;
import com.e1c.base.concurrent.ISharedFile;
import com.e1c.base.exception.AggregateException;
import com.e1c.base.exception.ObjectClosedException;
import com.e1c.base.funcs.Act;
import com.e1c.base.funcs.Consumer;
import com.e1c.base.funcs.Func1;
import com.e1c.base.io.AccessMode;
import com.e1c.core.Funcs;
import com.e1c.core.Lazy;
import com.e1c.core.MayClose;
import com.e1c.core.SharedRef;
import com.e1c.core.exception.ErrorTools;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.Objects;

import lombok.val;

/**
 * Class for organizing access to a file from several application
 * domain (div. process). Used File lock and a shared reference to
 * a file (3d party file lock is used only with the same process - deadlock
 * problem).
 * @param <ThreadSafeFile>
 */
public class SharedFile<ThreadSafeFile> implements ISharedFile<ThreadSafeFile> {

    protected final String lockFilePath;
    protected final Func1<AccessMode, ThreadSafeFile> create;
    protected final Consumer<ThreadSafeFile> close;
    protected final Lazy<ISharedRef<RandomAccessFile>> lockFile;

    /**
     * The most recent file reference. tryShare reuses it only while locker matches the requested
     * mode.
     */
    protected SharedRef<ThreadSafeFile> sharedFile;
    protected volatile FileLock locker;

    protected final WaitSignal lockerSync = new WaitSignal();
    protected final Object syncRoot = new Object();
    protected volatile boolean closed = false;

    public SharedFile(String lockFilePath, Func1<AccessMode, ThreadSafeFile> create) {
        this (lockFilePath, create, MayClose::closeOne);
    }

    public SharedFile(String lockFilePath, Func1<AccessMode, ThreadSafeFile> create, Consumer<ThreadSafeFile> close) {
        this.lockFilePath = Objects.requireNonNull(lockFilePath);
        this.create = Objects.requireNonNull(create);
        this.close = Objects.requireNonNull(close);
        // The lock file is opened lazily on first use and shared through the process-wide map in
        // LockRandomAccessFile.
        this.lockFile = new Lazy<ISharedRef<RandomAccessFile>>(() -> LockRandomAccessFile.open(this.lockFilePath));
    }

    /** {@inheritDoc} */
    @Override
    public ISharedRef<ThreadSafeFile> open(AccessMode mode) {
        try {
            return internalOpen(mode, false);
        } catch (Exception e) {
            throw ErrorTools.smartWrap(e);
        }
    }

    /** {@inheritDoc} */
    @Override
    public ISharedRef<ThreadSafeFile> tryOpen(AccessMode mode) {
        try {
            return internalOpen(mode, true);
        } catch (Exception e) {
            throw ErrorTools.smartWrap(e);
        }
    }

    protected ISharedRef<ThreadSafeFile> internalOpen(AccessMode mode, boolean tryOpen) throws Exception {

        val shared = mode == AccessMode.Read;

        synchronized (syncRoot) {
            if (isClosed())
                throw new ObjectClosedException("The SharedFile<> object already closed. Lock file: " + lockFilePath);

            // Reusing the reference avoids a second FileLock on the same file from this JVM, which
            // FileChannel rejects with OverlappingFileLockException.
            ISharedRef<ThreadSafeFile> sharedFile = tryShare(shared);
            if (sharedFile != null) {
                return sharedFile;
            }

            if (locker != null) {
                // tryOpen does not wait for a lock that is still held.
                if (tryOpen && locker.isValid())
                    return null;
                // This wait holds syncRoot. closeAndReleaseLock does not take syncRoot, so the
                // releasing holder can still signal.
                lockerSync.await(); // Wait for the lock to be released to avoid deadlock other process.
            }

            locker = null;
            if (tryOpen) {
                // Locks the whole range from 0 to Long.MAX_VALUE. tryLock returns null when
                // another process holds a conflicting lock, and the method then returns null.
                locker = lockFile.get().get().getChannel().tryLock(0, Long.MAX_VALUE, shared);

                if (locker == null)
                    return null;
            } else {
                locker = lockFile.get().get().getChannel().lock(0, Long.MAX_VALUE, shared);// Lock file access for other process.
            }

            try {
                val tsf = create.apply(mode);
                this.sharedFile = new SharedRef<>(tsf, this::closeAndReleaseLock);
                return this.sharedFile;
            } catch (Exception e) {

                IOException ioe = null;
                try {
                    locker.release();
                } catch (IOException ee) {
                    ioe = ee;
                }

                lockerSync.signal();

                if (ioe != null)
                    throw new AggregateException(e, ioe);

                throw e;
            }
        }
    }

    protected ISharedRef<ThreadSafeFile> tryShare(boolean shared) {
        // A share that fails with ObjectClosedException means the reference closed concurrently.
        // Returning null then makes internalOpen take a new lock.
        if (sharedFile != null && locker != null && locker.isShared() == shared )
            try {
                return sharedFile.share();
            } catch (ObjectClosedException e) {
                return null;
            }

        return null;
    }

    protected void closeAndReleaseLock(ThreadSafeFile file) {
        // The steps close the file object, release the OS lock, wake waiters and, only if close()
        // already ran, close the lock file that close() left open.
        Funcs.callAggregateActions(new Act[]{
                () -> close.accept(file),
                () -> locker.release(),
                () -> lockerSync.signal(),
                () -> { if (isClosed()) lockFile.close(); }
        });
    }

    /** {@inheritDoc} */
    @Override
    public boolean isClosed() {
        return closed;
    }

    /** {@inheritDoc} */
    @Override
    public void close() {
        synchronized (syncRoot) {
            if (closed)
                return;

            closed = true;

            // While references are live, the lock file stays open; the last reference's
            // closeAndReleaseLock closes it.
            if (sharedFile == null || sharedFile.refsCount() == 0)
                lockFile.close();
        }
    }

}
