/*
 * All aggregate properties are worked out once, in the constructor, from each part's props; a part
 * without its own props is wrapped so its interfaces can be checked. Reading state is held in
 * iterIndex, localIndex and totalIndex, which nextElement and the skip view both update. The
 * current part iter starts as an empty enumeration, so hasMoreElements must run before nextElement
 * to move onto a part.
 */
package com.e1c.core.collection;

import com.e1c.base.collection.CloseableEnumeration;
import com.e1c.base.collection.ICanSkip;
import com.e1c.base.collection.IEnumerationProps;
import com.e1c.base.collection.IKnownMax;
import com.e1c.base.collection.IKnownMin;
import com.e1c.base.collection.IKnownMinMax;
import com.e1c.base.collection.IKnownSize;
import com.e1c.base.collection.IMaxSize;
import com.e1c.base.collection.IOrdered;
import com.e1c.core.MayClose;

import java.util.Comparator;
import java.util.Enumeration;

/**
 * Reads the given enumerations one after another and merges their size, skip and min/max
 * properties into one view. Closing it closes every closeable part.
 */
public class EnumConcatenated<T> implements CloseableEnumeration<T>, IEnumerationProps<T> {

  protected Enumeration<T>[] its;
  protected IMaxSize tMaxSize = null;
  protected IKnownSize tKnownSize = null;
  /**
   * Per-part sizes used by the skip view; set to null once the total size is unknown.
   */
  protected long[] knownSizes = null;
  /**
   * Per-part skip views; set to null as soon as any part cannot skip.
   */
  protected ICanSkip[] canSkips = null;
  protected ICanSkip tCanSkip = null;
  protected IKnownMin<T> tKnownMin;
  protected IKnownMax<T> tKnownMax;
  protected IKnownMinMax<T> tKnownMinMax;
  protected boolean isInfinity = false;
  protected Comparator<T> anyCmp = null;

  /**
   * totalIndex counts items consumed across all parts, localIndex within the current part;
   * iterIndex is -1 until the first part is entered.
   */
  protected long totalIndex = 0;
  protected long localIndex = 0;
  protected int iterIndex = -1;
  protected Enumeration<T> iter = (Enumeration<T>)En.empty();

  public EnumConcatenated(Enumeration<T>... its) {
    if (its == null) throw new NullPointerException();
    // Fewer than two parts are rejected.
    if (its.length < 2) throw new IllegalArgumentException("The argument its.length must be 2 or more.");
    this.its = its;

    long totalMaxSize = 0L;
    long totalKnownSize = 0L;
    knownSizes = new long[its.length];
    canSkips = new ICanSkip[its.length];
    IEnumerationProps[] props = new IEnumerationProps[its.length];

    for (int i = 0; i < its.length; i++) {
      Enumeration<T> it = its[i];
      IEnumerationProps<T> prop = (it instanceof IEnumerationProps) ? (IEnumerationProps) it : new EnumerationProps<T>(it);
      props[i] = prop;

      // Once one part is infinite the flag stays set, and size and skip data are not gathered for
      // later parts.
      if (!isInfinity) isInfinity = prop.isInfinityItems();
      if (!isInfinity) {
        IMaxSize maxSize = prop.asMaxSize();
        // -1 marks an unknown total, and once it is -1 later sizes are not added, e.g. max sizes
        // 3, none, 5 give -1.
        if (maxSize != null && totalMaxSize >= 0L) {
          totalMaxSize += maxSize.maxSize();
        } else {
          totalMaxSize = -1L; // неизвестно
        }

        IKnownSize knownSize = prop.asKnownSize();
        if (knownSize != null && totalKnownSize >= 0L) {
          // knownSizes[i] is filled only while the running total is still known.
          knownSizes[i] = knownSize.knownSize();
          totalKnownSize += knownSize.knownSize();
        } else {
          totalKnownSize = -1L; // неизвестно
        }

        if (canSkips != null) {
          ICanSkip cs = prop.asCanSkip();
          if (cs != null) {
            canSkips[i] = cs;
          } else {
            canSkips = null;
          }
        }
      }

      // The first part that has a comparator supplies it; comparators of later parts are ignored,
      // and this one ranks min and max across all parts.
      if (anyCmp == null) anyCmp = prop.asComparator();
    }

    // An infinite part anywhere cancels the totals and skipping, even where earlier parts supplied
    // them.
    if (isInfinity) {
      totalKnownSize = -1L;
      totalMaxSize = -1L;
      canSkips = null;
    }

    initMinMax(props);

    if (totalKnownSize >= 0) {
      final long toKnownSize = totalKnownSize;
      tKnownSize = new KnownSize(toKnownSize);
    } else {
      knownSizes = null;
    }

    if (totalMaxSize >= 0) {
      final long toMaxSize = totalMaxSize;
      tMaxSize = new IMaxSize() {
        @Override
        public long maxSize() {
          return toMaxSize;
        }
      };
    }

    // The skip view needs the known size of every part, because it walks through the parts by
    // their sizes.
    if (totalKnownSize >= 0 && canSkips != null) {
      tCanSkip = createTotalCanSkip();
    }
  }

  protected void initMinMax(IEnumerationProps<T>[] props) {
    // Min and max views are built only with a comparator. If any part lacks a known max (or min),
    // that view stays null, and so does the combined min/max view.
    if (anyCmp != null) {
      T max = null, min = null;
      boolean allMax = true, allMin = true;
      for (int i = 0; i < its.length; i++) {
        IEnumerationProps<T> prop = props[i];
        IKnownMax<T> kmax = prop.asKnownMax();
        if (kmax == null) {
          allMax = false;
        } else if (allMax) {
          // The first known value is taken without comparison, e.g. maxes 5 then 9 give 9.
          if (max == null) {
            max = kmax.getMax();
          } else {
            if (anyCmp.compare(kmax.getMax(), max) > 0) max = kmax.getMax();
          }
        }
        IKnownMin<T> kmin = prop.asKnownMin();
        if (kmin == null) {
          allMin = false;
        } else if (allMin) {
          if (min == null) {
            min = kmin.getMin();
          } else {
            if (anyCmp.compare(kmin.getMin(), min) < 0) min = kmin.getMin();
          }
        }
      }
      if (allMax) {
        final T ttMax = max;
        tKnownMax = new IKnownMax<T>() {
          @Override
          public T getMax() {
            return ttMax;
          }
        };
      }
      if (allMin) {
        final T ttMin = min;
        tKnownMin = new IKnownMin<T>() {
          @Override
          public T getMin() {
            return ttMin;
          }
        };
      }
      if (allMax && allMin) {
        final T ttMax = max, ttMin = min;
        tKnownMinMax = new IKnownMinMax<T>() {
          @Override
          public T getMax() {
            return ttMax;
          }

          @Override
          public T getMin() {
            return ttMin;
          }
        };
      }
    }
  }

  protected ICanSkip createTotalCanSkip() {
    final long totalKnownSize = tKnownSize.knownSize();
    return new ICanSkip() {
      @Override
      public boolean skip(long n) throws Exception {
        // A skip past the total is refused without moving, e.g. total 10, totalIndex 7, n 4 gives
        // false.
        if (totalIndex + n > totalKnownSize) return false;
        // nothing has been read yet: start from the first enumeration
        if (n > 0 && iterIndex < 0) {
          iterIndex = 0;
          localIndex = 0L;
          iter = its[iterIndex];
        }
        while (n > 0 && iterIndex < its.length) {
          ICanSkip cs = canSkips[iterIndex];
          // The step is capped by what is left in the current part, e.g. parts of 3 and 5 with 4
          // skipped from the start: 3 in part 0, then 1 in part 1, leaving localIndex 1 and
          // totalIndex 4.
          long rest = knownSizes[iterIndex] - localIndex;
          long step = Math.min(rest, n);
          // Earlier parts may already have been skipped, so a refusal here cannot be reported as a
          // plain false.
          if (! cs.skip(step) ) {
            throw new IllegalStateException("ICanSkip["+iterIndex+"].skip() returned false. The iterator has invalid state now.");
          }
          n -= step;
          if (n > 0) {
            iterIndex++;
            localIndex = 0L;
            totalIndex += step;
            iter = its[iterIndex];
          } else {
            localIndex += step;
            totalIndex += step;
            break;
          }
        }
        return true;
      }
    };
  }

  @Override
  public boolean hasMoreElements() {
    // Moves past parts that are exhausted or empty, resetting localIndex for each new part.
    while (!iter.hasMoreElements()) {
      if (++iterIndex >= its.length) return false;
      localIndex = 0L;
      iter = its[iterIndex];
    }
    return true;
  }

  @Override
  public T nextElement() {
    // Reads only from the current part and never moves to the next one; that happens in
    // hasMoreElements.
    T v = iter.nextElement();
    localIndex++;
    totalIndex++;
    return v;
  }

  @Override
  public void close() {
    MayClose.closeItems((Object[]) its);
  }

  @Override
  public IMaxSize asMaxSize() {
    return tMaxSize;
  }

  @Override
  public IKnownSize asKnownSize() {
    return tKnownSize;
  }

  @Override
  public IOrdered asOrdered() {
    // No ordering is reported; parts may also repeat items, so isDistinct is false.
    return null;
  }

  @Override
  public boolean isInfinityItems() {
    return isInfinity;
  }

  @Override
  public ICanSkip asCanSkip() {
    return tCanSkip;
  }

  @Override
  public IKnownMinMax<T> asKnownMinMax() {
    return tKnownMinMax;
  }

  @Override
  public IKnownMin<T> asKnownMin() {
    return tKnownMin;
  }

  @Override
  public IKnownMax<T> asKnownMax() {
    return tKnownMax;
  }

  @Override
  public boolean isDistinct() {
    return false;
  }

  @Override
  public Comparator<T> asComparator() {
    return anyCmp;
  }

  public IEnumerationProps<T> getProps() {
    return this;
  }

  @Override
  public Object originalObject() {
    return null;
  }
}
