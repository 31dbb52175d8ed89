/*
 * Implements IEnumerationProps as having no known traits. Every capability accessor returns null
 * and both flags return false, so a caller that checks for a capability takes its fallback path.
 */
package com.e1c.core.collection;

import com.e1c.base.collection.ICanSkip;
import com.e1c.base.collection.IEnumerationProps;
import com.e1c.base.collection.IKnownMax;
import com.e1c.base.collection.IKnownMin;
import com.e1c.base.collection.IKnownMinMax;
import com.e1c.base.collection.IKnownSize;
import com.e1c.base.collection.IMaxSize;
import com.e1c.base.collection.IOrdered;

import java.util.Comparator;

public class NullEnumerationProps<T> implements IEnumerationProps<T> {

    /**
     * One shared raw instance usable for any element type, since the class holds no state.
     */
    public static final IEnumerationProps Null = new NullEnumerationProps<>();

    @Override
    public IMaxSize asMaxSize() {
        return null;
    }

    @Override
    public IKnownSize asKnownSize() {
        return null;
    }

    @Override
    public IOrdered asOrdered() {
        return null;
    }

    @Override
    public boolean isInfinityItems() {
        return false;
    }

    @Override
    public ICanSkip asCanSkip() {
        return null;
    }

    @Override
    public IKnownMinMax<T> asKnownMinMax() {
        return null;
    }

    @Override
    public IKnownMin<T> asKnownMin() {
        return null;
    }

    @Override
    public IKnownMax<T> asKnownMax() {
        return null;
    }

    @Override
    public boolean isDistinct() {
        return false;
    }

    @Override
    public Comparator<T> asComparator() {
        return null;
    }

    @Override
    public Object originalObject() {
        return null;
    }

    public IEnumerationProps<T> getProps() {
        // Returns itself, so anything that asks for props gets this same object with nothing
        // known.
        return this;
    }

}
