/*
 * Keeps key-value pairs in a fixed number of buckets chosen from the key hash through
 * BucketIndex.Mod, so the bucket count never changes after construction. A bucket is created
 * lazily by the first put that lands in it. Each operation locks only its own bucket, so threads
 * can work on different buckets at once. get and remove return null without locking when the
 * bucket was never created, and createBucket is the factory a subclass can override.
 */
package com.e1c.core.collection;

import com.e1c.base.KeyValue;
import com.e1c.base.collection.IMapBucket;

public class FixedBucketsMap<TKey, TValue> {

    /**
     * Slots stay null until put creates a bucket there; the length is fixed by the constructor.
     */
    protected volatile IMapBucket<TKey, TValue>[] buckets;

    public FixedBucketsMap(final int nBuckets) {
        // Zero or negative counts are refused because every bucket index is computed against
        // buckets.length.
        if (nBuckets < 1) throw new IllegalArgumentException();
        buckets = new IMapBucket[nBuckets];
    }

    public TValue remove(final TKey key) {
        final int keyHash = getKeyHash(key);
        final int bucketIndex = BucketIndex.Mod.getIndex(buckets.length, keyHash);
        final IMapBucket<TKey, TValue> bucket = buckets[bucketIndex];
        // No bucket means nothing was ever put into this slot, so there is nothing to remove and
        // no bucket is created.
        if (bucket == null)
            return null;
        synchronized (bucket) {
            final KeyValue<TKey, TValue> kv = bucket.remove(keyHash, key);
            if (kv == null)
                return null;
            else
                return kv.value;
        }
    }

    public TValue get(final TKey key) {
        final int keyHash = getKeyHash(key);
        final int bucketIndex = BucketIndex.Mod.getIndex(buckets.length, keyHash);
        final IMapBucket<TKey, TValue> bucket = buckets[bucketIndex];
        if (bucket == null)
            return null;
        synchronized (bucket) {
            final KeyValue<TKey, TValue> kv = bucket.getKeyValue(keyHash, key);
            if (kv == null)
                return null;
            else
                return kv.value;
        }
    }

    public TValue put(final TKey key, final TValue value) {
        final int keyHash = getKeyHash(key);
        return this.put(keyHash, key, value);
    }

    /**
     * Returns the entry itself, so a caller can tell a key mapped to null from an absent key.
     */
    protected KeyValue<TKey, TValue> getKeyValue(final int keyHash, final TKey key) {
        final int bucketIndex = BucketIndex.Mod.getIndex(buckets.length, keyHash);
        final IMapBucket<TKey, TValue> bucket = buckets[bucketIndex];
        if (bucket == null)
            return null;
        synchronized (bucket) {
            return bucket.getKeyValue(keyHash, key);
        }
    }

    protected IMapBucket<TKey, TValue> createBucket() {
        return new MapBucketAsHashMap<>();
    }

    protected TValue put(final int keyHash, final TKey key, final TValue value) {
        final int bucketIndex = BucketIndex.Mod.getIndex(buckets.length, keyHash);
        IMapBucket<TKey, TValue> bucket = buckets[bucketIndex];
        if (bucket == null) {
            // double-checked creation of the bucket
            synchronized (buckets) {
                // Re-read under the array lock so that two threads racing on an empty slot do not
                // each install a bucket, which would lose the entries of one of them.
                bucket = buckets[bucketIndex];
                if (bucket == null) {
                    bucket = createBucket();
                    buckets[bucketIndex] = bucket;
                }
            }
        }
        //noinspection SynchronizationOnLocalVariableOrMethodParameter
        synchronized (bucket) {
            return bucket.put(keyHash, key, value);
        }
    }

    public static int getKeyHash(final Object key) {
        // Null keys hash to 0, so they share a bucket with keys whose hashCode is 0.
        return key == null ? 0 : key.hashCode();
    }
}
