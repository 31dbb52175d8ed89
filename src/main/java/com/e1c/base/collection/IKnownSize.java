package com.e1c.base.collection;

/**
 * A collection whose number of items is known without walking it.
 */
public interface IKnownSize {
    /**
     * Use knownSizeLong when the size may exceed Integer.MAX_VALUE.
     */
    int knownSize();

    long knownSizeLong();
}
