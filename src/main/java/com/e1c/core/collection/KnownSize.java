/*
 * Wraps a fixed element count as an IKnownSize and works out the count of an arbitrary object by
 * probing, in order, its enumeration props, the object itself as props, IKnownSize,
 * java.util.Collection and Object[]. The first source that answers wins, and -1 means the count is
 * unknown. LineList below uses these helpers to presize its buffers.
 */
package com.e1c.core.collection;

import com.e1c.base.collection.IEnumerationProps;
import com.e1c.base.collection.IHaveEnumerationProps;
import com.e1c.base.collection.IKnownSize;

import java.util.Collection;

public class KnownSize implements IKnownSize {

	protected final long size;

	public KnownSize(long size) {
		this.size = size;
	}

	@Override
	public int knownSize() {
		// Math.toIntExact throws ArithmeticException when the stored count exceeds
		// Integer.MAX_VALUE, so callers that need large counts use knownSizeLong.
		return Math.toIntExact(size);
	}

	@Override
	public long knownSizeLong() {
		return size;
	}

	/**
	 * Returns null rather than a wrapper when the count cannot be determined, for example for an
	 * object that matches none of the probed types.
	 */
	public static IKnownSize of(Object collection) {
		long s = getKnownSizeLong(collection);
		if (s < 0L)
			return null;
		return new KnownSize(s);
	}


    /**
     * Возвращает количество объектов в коллекции или -1, если количество определить нельзя.
     */
    public static int getKnownSize(Object collection) {
        // Props are checked first, and a null asKnownSize result falls through to the later checks
        // instead of returning -1.
        if(collection instanceof IHaveEnumerationProps) {
            IEnumerationProps pr = ((IHaveEnumerationProps) collection).getProps();
            IKnownSize ks = pr.asKnownSize();
            if(ks != null)
                return ks.knownSize();
        }

        if(collection instanceof IEnumerationProps) {
            IEnumerationProps pr = (IEnumerationProps) collection;
            IKnownSize ks = pr.asKnownSize();
            if(ks != null)
                return ks.knownSize();
        }

        if(collection instanceof IKnownSize)
            return ((IKnownSize) collection).knownSize();

        if(collection instanceof Collection)
            return ((Collection) collection).size();

        if(collection instanceof Object[])
            return ((Object[]) collection).length;

        return -1;
    }

    /**
     * Возвращает количество объектов в коллекции или -1, если количество определить нельзя.
     */
    public static long getKnownSizeLong(Object collection) {
        // Makes the same checks in the same order as getKnownSize but keeps the long count, so an
        // IKnownSize above the int range is reported without ArithmeticException.
        if(collection instanceof IHaveEnumerationProps) {
            IEnumerationProps pr = ((IHaveEnumerationProps) collection).getProps();
            IKnownSize ks = pr.asKnownSize();
            if(ks != null)
                return ks.knownSizeLong();
        }

        if(collection instanceof IEnumerationProps) {
            IEnumerationProps pr = (IEnumerationProps) collection;
            IKnownSize ks = pr.asKnownSize();
            if(ks != null)
                return ks.knownSizeLong();
        }

        if(collection instanceof IKnownSize)
            return ((IKnownSize) collection).knownSizeLong();

        if(collection instanceof Collection)
            return ((Collection) collection).size();

        if(collection instanceof Object[])
            return ((Object[]) collection).length;

        return -1L;
    }

}
