package com.e1c.core.log;

import com.e1c.base.time.IDateTime;
import com.e1c.meta.Dto;

/**
 * The files of a log period: the paths of the log file and of its index file.
 */
@Dto
public class LogFilesAtPoint {
    /**
     * The start of the period these files are for.
     */
    public IDateTime timePoint;
    public String[] filePaths;
}
