package com.e1c.core.log;

import com.e1c.base.time.IDateTime;

import java.util.Enumeration;

/**
 * Decides which file a log record goes to, by its time.
 */
public interface IFileRotationPolicy {
    /**
     * @return the names of the files that hold the records of the range, with the start of each.
     */
    Enumeration<NameAndTime> fileNamesInRange(IDateTime fromInclusive, IDateTime toInclusive);

    /**
     * The start of the period that the time falls in.
     */
    IDateTime beginOfPeriod(IDateTime dateTime);

    /**
     * @return the name, without extension, of the file for a record of the time.
     */
    String makeFileName(IDateTime dateTime);

    /**
     * Whether a record at currentTime needs a file other than the one for prevRecord.
     */
    boolean shouldToChangeFile(IDateTime prevRecord, IDateTime currentTime);

    IDateTime nextRotatedFileTime(IDateTime current);
}
