package com.e1c.base.net;

import com.e1c.base.collection.IReadMap;

/**
 * The query parameters of a URI by name.
 */
public interface IUriQueryMap extends IReadMap<String, String> {
    /**
     * @return the value converted to the type of the default, or the default when there is none.
     */
    <T> T get(String paramName, T defaultValue);
}
