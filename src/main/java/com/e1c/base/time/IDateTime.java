package com.e1c.base.time;

/**
 * An instant in time, in milliseconds since the Unix epoch.
 */
public interface IDateTime extends Comparable<IDateTime> {
    /**
     * Negative for instants before the epoch.
     */
    long toEpochMilli();

    /**
     * @return the start of the local day that holds this instant.
     */
    IDateTime getBeginOfDay();

    IDateTime plusHours(int hours);
}
