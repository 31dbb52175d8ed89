package com.e1c.base.io;

/**
 * How a resource is opened.
 */
public enum AccessMode {
    Read,
    Write,
    /**
     * Both reading and writing on the same resource.
     */
    Read_Write
}
