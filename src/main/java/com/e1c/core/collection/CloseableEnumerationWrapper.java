package com.e1c.core.collection;

import com.e1c.base.collection.CloseableEnumeration;
import com.e1c.base.collection.INestedEnumeration;
import com.e1c.core.MayClose;

import java.util.Enumeration;

/**
 * Reads and the nested view go through the captured enumeration, and closing goes to the captured
 * closeable object.
 */
class CloseableEnumerationWrapper implements CloseableEnumeration, INestedEnumeration {

    final Enumeration _en;
    final Object _closeableObj;
    final MayClose closer;
    final Object capturedCloseableObj;
    final Enumeration capturedEn;

    /**
     *
     * @param en a base enumeration
     * @param closeableObj an object which may be closed
     * @param capturedCloseableObj a captured closeable object
     * @param capturedEn a captured base enumeration.
     */
    CloseableEnumerationWrapper(Enumeration en, Object closeableObj, Object capturedCloseableObj, Enumeration capturedEn) {
        this.capturedCloseableObj = capturedCloseableObj;
        this.capturedEn = capturedEn;
        this.closer = new MayClose(this.capturedCloseableObj);
        _en = en;
        _closeableObj = closeableObj;
    }

    public final boolean hasMoreElements() {
        return capturedEn.hasMoreElements();
    }

    public final Object nextElement() {
        return capturedEn.nextElement();
    }

    public final Enumeration getNestedEnumeration() {
        return capturedEn;
    }

    /**
     * Closing is handled by the MayClose made from the captured object at construction.
     */
    @Override
    public final void close() {
        this.closer.close();
    }
}
