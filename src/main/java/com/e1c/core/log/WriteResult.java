package com.e1c.core.log;

import com.e1c.base.time.Duration;
import com.e1c.base.time.IDateTime;
import com.e1c.meta.Dto;

/**
 * What a write of several records did.
 */
@Dto
public class WriteResult {
    public IDateTime startTime;
    public IDateTime endTime;
    /**
     * The number of records written.
     */
    public long countRecords;
    /**
     * The time spent waiting to keep to the records-per-second limit.
     */
    public Duration throttleWaitTime;
}
