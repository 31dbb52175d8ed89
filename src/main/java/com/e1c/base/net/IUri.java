/*
 * Gives a URI as a built java.net.URI, as its path items and as its query name-value pairs.
 */
package com.e1c.base.net;

import com.e1c.base.collection.IReadList;

import java.net.URI;
import java.util.Map;

/**
 * A URI in its parts.
 */
public interface IUri {
    URI buildUri();

    IReadList<String> getPathItems();

    IReadList<Map.Entry<String, String>> getQueryParams();
}
