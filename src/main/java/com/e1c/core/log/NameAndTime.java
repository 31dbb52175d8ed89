package com.e1c.core.log;

import com.e1c.base.time.IDateTime;
import com.e1c.meta.Dto;

/**
 * A log file name with the start of its period.
 */
@Dto
public class NameAndTime {
    public String name;
    /**
     * The start of the period that the file covers.
     */
    public IDateTime time;
}
