package com.e1c.core.collection;

import com.e1c.core.math.Calc;

public class BucketIndex {

  public static class Mod {

    public static int getIndex(int nBuckets, int keyHash) {
      // Java's % keeps the sign of the dividend: -7 % 5 is -2, shifted to 3 so the index lies in
      // 0..nBuckets-1.
      int i = keyHash % nBuckets;
      if (i < 0) i += nBuckets;
      return i;
    }
  }

  public static class HashIndex {
    static final int HASH_BITS = 0x7fffffff; // usable bits of normal node hash

    /**
     * Folds the high 16 bits into the low ones and clears the sign bit, so the result is never
     * negative.
     */
    public static final int spread(int h) {
      return (h ^ (h >>> 16)) & HASH_BITS;
    }

    /**
     * Masking with nBuckets - 1 is a valid index only when nBuckets is a power of two.
     */
    public static int getIndex(int nBuckets, int keyHash) {
      int n = nBuckets - 1;
      return n & spread(keyHash);
    }
  }

  public static class Order {

    /**
     * Returns 2^(32 - log2(nBuckets)).
     *
     * @param nBuckets number of buckets
     * @return int
     */
    public static int getMaxBucketSize(int nBuckets) {
      // For nBuckets 4 with Calc.log2 giving 2, the size is 1 << 30, so 4 buckets of 2^30 cover
      // the whole int range in order.
      return 1 << (Integer.SIZE - Calc.log2(nBuckets));
    }

    public static int shiftedIndex(int keyHash, int maxBucketSize) {
      return keyHash / maxBucketSize;
    }

    /**
     * Index of the bucket in hash order.
     *
     * @return int
     */
    public static int getIndex(int keyHash, int maxBucketSize) {
      // With maxBucketSize 2^30, shift is -2, so keyHash Integer.MIN_VALUE maps to 0 and
      // Integer.MAX_VALUE to 3; floorDiv keeps a negative hash out of the bucket of 0.
      int shift = Integer.MIN_VALUE / maxBucketSize;
      int num = Math.floorDiv(keyHash, maxBucketSize);
      return num - shift;  // shift is not positive, so the index starts from 0
    }
  }

  public static class MaskIndex {

    public static final int ALL_SET = ~0;

    public static final int MAX_POWER_OF_TWO = 1 << (Integer.SIZE - 2);

    public static final int smear(int hashCode) {
      hashCode ^= (hashCode >>> 20) ^ (hashCode >>> 12);
      return hashCode ^ (hashCode >>> 7) ^ (hashCode >>> 4);
    }

    public static int ceilToPowerOfTwo(int nBuckets) {
      // For nBuckets 5, 5 - 1 has 29 leading zeros, giving 1 << 3 = 8; an exact power of two maps
      // to itself.
      int log2_Ceiling = Integer.SIZE - Integer.numberOfLeadingZeros(nBuckets - 1);
      return 1 << log2_Ceiling;
    }

    public static int getIndex(int nBuckets, int keyHash) {
      // Above 2^30 rounding up would overflow int, so every bit of the smeared hash is kept
      // instead.
      int mask = (nBuckets > MAX_POWER_OF_TWO) ? ALL_SET : ceilToPowerOfTwo(nBuckets) - 1;
      int sm = smear(keyHash);
      return sm & mask;
    }

    public static int getIndexByMask(int keyHash, int mask) {
      int sm = smear(keyHash);
      return sm & mask;
    }
  }
}
