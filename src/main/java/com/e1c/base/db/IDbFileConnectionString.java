package com.e1c.base.db;

import com.e1c.base.io.AccessMode;

import java.net.URI;

/**
 * The connection string of a database held in one file.
 */
public interface IDbFileConnectionString {
    AccessMode getAccessMode();

    /**
     * The path and getUri both locate the one database file.
     */
    String getPath();

    URI getUri();
}
