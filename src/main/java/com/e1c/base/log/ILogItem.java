package com.e1c.base.log;

import java.io.IOException;
import java.util.logging.LogRecord;

/**
 * One part of a formatted log line.
 */
public interface ILogItem {
    /**
     * Adds its part to buffer; it may throw because Appendable.append can.
     */
    void append(Appendable buffer, LogRecord record) throws IOException;
}
