package com.e1c.base.store;

/**
 * Hit statistics of a cache.
 */
public interface ICacheStats {
    /**
     * @return the number of requests answered from the cache.
     */
    long reuseCount();

    /**
     * @return the number of all requests.
     */
    long totalCount();

    /**
     * @return reuseCount / totalCount.
     */
    float ratio();

    /**
     * Sets both counts back to zero, so ratio starts over.
     */
    void reset();
}
