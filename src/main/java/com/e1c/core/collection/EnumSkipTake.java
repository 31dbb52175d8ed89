/*
 * Yields the items of en after the first nSkip, and at most nTake of them. Size and skip views are
 * derived in the constructor from the source's known size, else its max size. The skip happens
 * lazily on the first hasMoreElements or skip call: through the source's own skip view if it has
 * one, otherwise by reading and discarding items. nRest counts the items still allowed and is
 * shared by nextElement and the skip view.
 */
package com.e1c.core.collection;

import com.e1c.base.collection.CloseableEnumeration;
import com.e1c.base.collection.ICanSkip;
import com.e1c.base.collection.IKnownMax;
import com.e1c.base.collection.IKnownSize;
import com.e1c.base.collection.IMaxSize;
import com.e1c.base.exception.ErrorWrap;
import com.e1c.core.MayClose;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enum with skip and take
 */
public class EnumSkipTake<T> extends NullEnumerationProps<T> implements CloseableEnumeration<T> {

  private ICanSkip superCanSkip = null;
  private ICanSkip newCanSkip = null;
  private IKnownSize newKnownSize = null;
  private IMaxSize newMaxSize = null;
  private long nSkip, nTake, nSkipped = 0L, nRest;
  private boolean skipped = false;
  private IKnownMax<T> knownMax = null;

  public EnumSkipTake(EnumSkipTake<T> it, long nSkip, long nTake) {
    // Folds a window into an existing one, e.g. inner skip 2 take 5, then skip 3 take 10 give skip
    // 5, take min(10, 5-3) = 2.
    this(it.en, it.nSkip + Math.min(nSkip,it.nTake), Math.min(nTake, Math.max(it.nTake - nSkip, 0L)));
  }

  public EnumSkipTake(Enumeration<T> en, long nSkip, long nTake) {
    this.en = en;
    this.nSkip = nSkip;
    this.nTake = nTake;
    IKnownSize prevKnownSize = EnumerationProps.<T>of(en).asKnownSize();
    if (prevKnownSize != null) {
      long prevSize = prevKnownSize.knownSizeLong();
      // With known size 10 and skip 3: take 5 gives rest 2 and size 5; take 10 gives rest -3 and
      // size 7.
      long rest = Math.max(prevSize - nSkip, 0L) - nTake;
      long newSize = Math.max(nTake - Math.max(-rest, 0L), 0L);
      nRest = newSize;
      newKnownSize = new KnownSize(newSize);
    } else {
      IMaxSize superMaxSize = EnumerationProps.<T>of(en).asMaxSize();
      if (superMaxSize != null) {
        long prevMaxSize = superMaxSize.maxSize();
        // The same formula as for known size, applied to the source's upper bound.
        long rest = prevMaxSize - nSkip - nTake;
        final long newMax = Math.max(nTake - Math.max(-rest, 0L), 0L);
        nRest = newMax;
        newMaxSize =  new IMaxSize() {
          @Override
          public long maxSize() {
            return newMax;
          }
        };
      } else {
        // Without size information, nTake is both the upper bound and the count of items left to
        // yield.
        nRest = nTake;
        newMaxSize =  new IMaxSize() {
          @Override
          public long maxSize() {
            return nTake;
          }
        };
      }
    }
    superCanSkip = EnumerationProps.<T>of(en).asCanSkip();
    if (superCanSkip != null) {
      newCanSkip = new ICanSkip() {
        @Override
        public boolean skip(long n) throws Exception {
          // The first call also performs the pending nSkip on the source, in one combined skip.
          if (n > nRest) return false;
          if (!skipped) {
            if (superCanSkip.skip(nSkip + n)) {
              nRest -= n;
              skipped = true;
              return true;
            } else {
              return false;
            }
          } else {
            if (superCanSkip.skip(n)) {
              nRest -= n;
              return true;
            } else {
              return false;
            }
          }
        }
      };
    }
  }

  @Override
  public void close() {
    MayClose.closeOne(en);
  }

  @Override
  public boolean hasMoreElements() {
    // Once skipping is done, reading stops when nRest reaches 0, even if the source has more.
    if (skipped) return (nRest > 0L) && en.hasMoreElements();
    if (superCanSkip != null) {
      try {
        if (superCanSkip.skip(nSkip)) {
          skipped = true;
          return (nRest > 0L) && en.hasMoreElements();
        } else {
          return false;
        }
      } catch (Exception ex) {
        throw ErrorWrap.toRuntimeException(ex);
      }
    } else {
      // If the source ends before nSkip items are read, skipped stays false and this returns
      // false.
      if (nSkipped == nSkip) {
        skipped = true;
      } else if (nSkipped < nSkip) {
        while (en.hasMoreElements()) {
          en.nextElement();
          nSkipped++;
          if (nSkipped == nSkip) {
            skipped = true;
            break;
          }
        }
      }
      return skipped ? (nRest > 0L) && en.hasMoreElements() : false;
    }
  }

  @Override
  public T nextElement() {
    // Items come only after hasMoreElements has finished the skip; otherwise
    // NoSuchElementException is thrown.
    if (skipped && (nRest > 0L)) {
      nRest--;
      return en.nextElement();
    }
    throw new NoSuchElementException();
  }

  @Override
  public ICanSkip asCanSkip() {
    return newCanSkip;
  }

  @Override
  public IKnownMax<T> asKnownMax() {
    return knownMax;
  }

  @Override
  public IKnownSize asKnownSize() {
    return newKnownSize;
  }

  @Override
  public IMaxSize asMaxSize() {
    return newMaxSize;
  }

  /**
   * The source; close closes it.
   */
  private Enumeration<T> en;

}
