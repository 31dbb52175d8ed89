package com.e1c.base.log;

import com.e1c.base.collection.ILineList;
import com.e1c.base.io.IFlushSupported;
import com.e1c.base.time.IDateTime;

/**
 * A log of text records with their times, read back by time range.
 */
public interface ITipLogger extends IFlushSupported {
    /**
     * Half-open range: a record whose time is toExclusive is not read.
     */
    ILineList<Record> readToList(IDateTime fromInclusive, IDateTime toExclusive);

    /**
     * @param maxCount the most records to read; records with the time of the last one read are
     *                 read too.
     */
    ILineList<Record> readToList(IDateTime fromInclusive, IDateTime toExclusive, int maxCount);

    /**
     * One record of the log.
     */
    class Record {
        public String text;
        public IDateTime time;

        @Override
        public String toString() {
            // A null time or text prints as "null".
            return time + " " + text;
        }
    }
}
