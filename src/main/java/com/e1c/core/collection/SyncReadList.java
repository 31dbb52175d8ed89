/*
 * Wraps an IReadList so that each read runs while holding an ILock, and sub-lists reuse that same
 * lock. Enumeration works by index: each step takes the lock only long enough to check the size
 * and fetch one element. The lock is therefore not held between steps, and other threads may
 * change the list in between. forAll is built on that enumeration and rethrows callback exceptions
 * through ErrorTools.smartWrap.
 */
package com.e1c.core.collection;

import com.e1c.base.collection.IKnownSize;
import com.e1c.base.collection.IReadList;
import com.e1c.base.concurrent.ILock;
import com.e1c.base.funcs.Act1;
import com.e1c.base.funcs.Supplier;
import com.e1c.core.exception.ErrorTools;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Objects;

public class SyncReadList<T>
        implements IReadList<T> {
    protected final IReadList<T> list;
    protected final ILock lock;

    public SyncReadList(IReadList<T> list, ILock lock) {
        // Both arguments must be non-null, and the lock may be shared, since subList passes it on
        // to new wrappers.
        this.lock = Objects.requireNonNull(lock);
        this.list = Objects.requireNonNull(list);
    }

    @Override
    public boolean isEmpty() {
        lock.lock();
        try {
            return list.isEmpty();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public T get(long i) throws IndexOutOfBoundsException {
        lock.lock();
        try {
            return list.get(i);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public T get(int i) {
        lock.lock();
        try {
            return list.get(i);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public IReadList<T> subList(long index, long count) {
        IReadList<T> subList;
        lock.lock();
        try {
            // Only creating the sub-list is locked; the result is wrapped with the same lock so
            // that its later reads stay synchronized with this list.
            subList = list.subList(index, count);
        } finally {
            lock.unlock();
        }
        return new SyncReadList<T>(subList, lock);
    }

    @Override
    public void forAll(Act1<T> next) {
        // Iteration goes through the locking enumeration, so the lock is released while the
        // callback runs.
        Enumeration<T> en = getEnumeration();
        while (en.hasMoreElements()) {
            try {
                next.accept(en.nextElement());
            } catch (Exception e) {
                // Exceptions from the callback are passed through ErrorTools.smartWrap and
                // rethrown, so forAll itself declares no checked exceptions.
                throw ErrorTools.smartWrap(e);
            }
        }
    }


    @Override
    public int knownSize() {
        lock.lock();
        try {
            return list.knownSize();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public long knownSizeLong() {
        lock.lock();
        try {
            return list.knownSizeLong();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public T firstOrDefault(T defaultValue) {
        lock.lock();
        try {
            return list.firstOrDefault(defaultValue);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public T firstOrCompute(Supplier<T> defaultValue) {
        lock.lock();
        try {
            return list.firstOrCompute(defaultValue);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public T lastOrDefault(T defaultValue) {
        lock.lock();
        try {
            return list.lastOrDefault(defaultValue);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public T lastOrCompute(Supplier<T> defaultValue) {
        lock.lock();
        try {
            return list.lastOrCompute(defaultValue);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public T first() throws IndexOutOfBoundsException {
        lock.lock();
        try {
            return list.first();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public T last() throws IndexOutOfBoundsException {
        lock.lock();
        try {
            return list.last();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public T single() throws IndexOutOfBoundsException {
        lock.lock();
        try {
            return list.single();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        lock.lock();
        try {
            // Comparing two wrappers compares their inner lists; only this wrapper's lock is
            // taken, not the other one's.
            if (o instanceof SyncReadList) {
                SyncReadList readList = (SyncReadList) o;
                return list.equals(readList.list);
            } else {
                return list.equals(o);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int hashCode() {
        lock.lock();
        try {
            return list.hashCode();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Enumeration<T> getEnumeration() {
        class _En
                implements Enumeration<T>, IKnownSize {
            long index = 0;
            T curValue;
            /**
             * hasMoreElements fetches the next element eagerly into curValue and caches its
             * answer, so repeated calls before nextElement do not skip elements; nextElement
             * clears the flag to allow the next fetch.
             */
            boolean hasMoreElementsCalled = false;
            boolean hasMoreElementsResult = false;

            @Override
            public boolean hasMoreElements() {
                if (hasMoreElementsCalled) {
                    return hasMoreElementsResult;
                }

                hasMoreElementsCalled = true;
                try {
                    lock.lock();
                    // The size is read again at each step, so elements appended during iteration
                    // are seen and a shrunk list ends early; with size 3, indexes 0 to 2 yield
                    // elements and index 3 returns false.
                    if (index < list.knownSizeLong()) {
                        hasMoreElementsResult = true;
                        curValue = list.get(index++);
                    } else hasMoreElementsResult = false;
                } finally {
                    lock.unlock();
                }
                return hasMoreElementsResult;
            }

            @Override
            public T nextElement() {
                // Calling nextElement without hasMoreElements still works, since it triggers the
                // fetch itself; at the end of the list it throws NoSuchElementException.
                if (!hasMoreElements()) {
                    throw new NoSuchElementException();
                }

                hasMoreElementsCalled = false;
                return curValue;
            }

            /**
             * Reports the list's current total size, not the number of elements still left to
             * enumerate.
             */
            @Override
            public int knownSize() {
                lock.lock();
                try {
                    return list.knownSize();
                } finally {
                    lock.unlock();
                }
            }

            @Override
            public long knownSizeLong() {
                lock.lock();
                try {
                    return list.knownSizeLong();
                } finally {
                    lock.unlock();
                }
            }
        }

        return new _En();
    }
}
