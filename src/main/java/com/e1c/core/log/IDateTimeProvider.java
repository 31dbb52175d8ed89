package com.e1c.core.log;

import com.e1c.base.time.IDateTime;

/**
 * Gives the current time.
 */
public interface IDateTimeProvider {
    /**
     * The time that the log code takes as now.
     */
    IDateTime currentTime();
}
