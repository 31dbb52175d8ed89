/*
 * Wraps one object with a closed flag and offers static helpers that close objects only if they
 * implement AutoCloseable. The instance close flips the flag atomically so that one caller closes
 * the object, and restores the flag if closing throws. The closeAll overloads walk an Enumeration,
 * keep closing after failures and count the objects actually closed. They either collect failures
 * into a list passed to ErrorTools.throwGroup, or attach them as suppressed exceptions to a
 * Throwable that is already being handled.
 */
package com.e1c.core;

import com.e1c.base.collection.IReadList;
import com.e1c.base.exception.ObjectClosedException;
import com.e1c.core.collection.En;
import com.e1c.core.collection.LineList;
import com.e1c.core.exception.ErrorTools;
import com.e1c.meta.Threadsafe;

import java.io.Closeable;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@Threadsafe
public final class MayClose<TObj> implements Closeable {

    private final TObj obj;
    private final AtomicBoolean closed = new AtomicBoolean(false);

    public MayClose(TObj obj) {
        this.obj = obj;
    }

    public static <T> MayClose<T> of(T obj) {
        return new MayClose<>(obj);
    }

    public void ensureOpen() throws ObjectClosedException {
        if (this.closed.get()) throw new ObjectClosedException("The object has already been closed.");
    }

    /**
     * Returns the object without checking the flag, unlike tryGet, which throws
     * ObjectClosedException once the wrapper is closed.
     */
    public TObj get() {
        return this.obj;
    }

    public TObj tryGet() {
        ensureOpen();
        return this.obj;
    }

    public boolean isClosed() {
        return this.closed.get();
    }

    /**
     * Marks the wrapper closed without closing the object; returns true only for the call that
     * actually changed the flag.
     */
    public boolean setClosed() {
        if (this.closed.compareAndSet(false, true)) return true;
        else return false;
    }

    @Override
    public void close() {
        if (this.closed.compareAndSet(false, true)) {
            try {
                closeOne(this.obj);
            }
            catch (Throwable err) {
                // Reopening after a failed close lets a later close call try again instead of
                // leaving the object marked closed but still open.
                this.closed.set(false);
                throw err;
            }
        }
    }

    /**
     * Does nothing and returns false for objects that are not AutoCloseable, and returns true
     * after a successful close; close failures are rethrown through ErrorTools.smartWrap.
     */
    public static boolean closeOne(Object obj) {
        if (!(obj instanceof AutoCloseable)) return false;

        try {
            ((AutoCloseable)obj).close();
            return true;
        } catch (Exception e) {
            throw ErrorTools.smartWrap(e);
        }
    }

    /**
     * Closes obj while another error is being handled: any Throwable from close is added as
     * suppressed to occurred, and occurred is returned in every case so the caller can throw it.
     */
    public static <T extends Throwable> T closeOne(T occurred, Object obj) {
        try {
            if (obj instanceof AutoCloseable) ((AutoCloseable)obj).close();
            return occurred;
        } catch (Throwable e) {
            occurred.addSuppressed(e);
            return occurred;
        }
    }

    public static void closeOne(AutoCloseable obj) {
        try {
            obj.close();
        } catch (Exception e) {
            throw ErrorTools.smartWrap(e);
        }
    }

    public static int closeItems(Object... objs) {
        return closeAll(Arrays.asList(objs));
    }

    public static int closeAll(List<?> objs) {
        List<Exception> errors = new LineList<>();
        int nClosed = closeAll(errors, En.fromList(objs));
        ErrorTools.throwGroup(errors);
        return nClosed;
    }

    public static int closeAll(IReadList<?> objs) {
        List<Exception> errors = new LineList<>();
        int nClosed = closeAll(errors, objs.getEnumeration());
        ErrorTools.throwGroup(errors);
        return nClosed;
    }

    public static int closeAll(Enumeration<?> objs) {
        List<Exception> errors = new LineList<>();
        int nClosed = closeAll(errors, objs);
        ErrorTools.throwGroup(errors);
        return nClosed;
    }

    /**
     * Counts only objects that closeOne reports as closed; for a String, a closeable that closes
     * fine and one whose close throws, the result is 1 and errors gains one exception.
     */
    public static int closeAll(List<Exception> errors, Enumeration<?> objs) {
        int successCount = 0;
        while (objs.hasMoreElements()) {
            Object o = objs.nextElement();
            try {
                if (closeOne(o)) successCount += 1;
            } catch (Exception e) {
                errors.add(e);
            }
        }
        return successCount;
    }

    public static int closeAll(Throwable occurred, Enumeration<?> objs) {
        int successCount = 0;
        while (objs.hasMoreElements()) {
            Object o = objs.nextElement();
            try {
                if (MayClose.closeOne(o)) successCount += 1;
            } catch (Exception e) {
                occurred.addSuppressed(e);
            }
        }
        return successCount;
    }

    public static <T> int closeAll(Throwable occurred, List<T> objs) {
        return closeAll(occurred, En.fromList(objs));
    }
}
