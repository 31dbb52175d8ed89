/*
 * Answers property queries about an enumeration by checking which marker interfaces the wrapped
 * object implements, returning the object cast to that interface or null. The static helpers
 * prefer an object's own props when it implements IHaveEnumerationProps, and use this wrapper
 * otherwise.
 */
package com.e1c.core.collection;

import com.e1c.base.collection.ICanSkip;
import com.e1c.base.collection.IDistinctItems;
import com.e1c.base.collection.IEnumerationProps;
import com.e1c.base.collection.IHaveEnumerationProps;
import com.e1c.base.collection.IKnownMax;
import com.e1c.base.collection.IKnownMin;
import com.e1c.base.collection.IKnownMinMax;
import com.e1c.base.collection.IKnownSize;
import com.e1c.base.collection.IMaxSize;
import com.e1c.base.collection.IOrdered;
import com.e1c.base.collection.InfinityItems;

import java.util.Comparator;

public class EnumerationProps<T> implements IEnumerationProps<T> {

  /**
   * The object checked by every query; if it is null, every instanceof check fails and each query
   * gives null or false.
   */
  Object obj;

  public EnumerationProps(Object obj) {
    this.obj = obj;
  }

  public static <T> IEnumerationProps<T> of(Object collection) {
    // Objects that carry their own props return them, so wrappers are not stacked.
    return (collection instanceof IHaveEnumerationProps)
           ? ((IHaveEnumerationProps)collection).getProps()
           : new EnumerationProps<T>(collection) ;
  }

  public static boolean isInfinityItems(Object en) {
    // Without its own props, an object counts as infinite only by implementing InfinityItems.
    return (en instanceof IHaveEnumerationProps) ? ((IHaveEnumerationProps)en).getProps().isInfinityItems() : (en instanceof InfinityItems) ;
  }

  public static <T> T getOriginalObject(Object en) {
    // The original object is known only through an object's own props; anything else gives null.
    return (en instanceof IHaveEnumerationProps) ? (T)((IHaveEnumerationProps)en).getProps().originalObject() : null ;
  }

  @Override
  public IMaxSize asMaxSize() {
    return (obj instanceof IMaxSize) ? (IMaxSize) obj : null;
  }

  @Override
  public IKnownSize asKnownSize() {
    return (obj instanceof IKnownSize) ? (IKnownSize) obj : null;
  }

  @Override
  public IOrdered asOrdered() {
    return (obj instanceof IOrdered) ? (IOrdered) obj : null;
  }

  @Override
  public boolean isInfinityItems() {
    return obj instanceof InfinityItems;
  }

  @Override
  public ICanSkip asCanSkip() {
    return (obj instanceof ICanSkip) ? (ICanSkip) obj : null;
  }

  @Override
  public IKnownMinMax<T> asKnownMinMax() {
    return (obj instanceof IKnownMinMax) ? (IKnownMinMax<T>) obj : null;
  }

  @Override
  public IKnownMin<T> asKnownMin() {
    return (obj instanceof IKnownMin) ? (IKnownMin<T>) obj : null;
  }

  @Override
  public IKnownMax<T> asKnownMax() {
    return (obj instanceof IKnownMax) ? (IKnownMax<T>) obj : null;
  }

  @Override
  public boolean isDistinct() {
    return obj instanceof IDistinctItems;
  }

  @Override
  public Comparator<T> asComparator() {
    // The object serves as the comparator only if it implements Comparator itself.
    return (obj instanceof java.util.Comparator) ? (java.util.Comparator<T>) obj : null;
  }

  public IEnumerationProps<T> getProps() {
    return this;
  }

  @Override
  public Object originalObject() {
    // Returns null even though obj is held.
    return null;
  }
}
