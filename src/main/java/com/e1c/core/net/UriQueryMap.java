package com.e1c.core.net;

import com.e1c.base.net.IUriQueryMap;
import com.e1c.core.collection.ReadMap;
import com.e1c.core.convert.ConvertTools;

import java.util.HashMap;
import java.util.Map;

/**
 * Read-only query map. With duplicate keys it holds only the last value.
 */
public class UriQueryMap extends ReadMap<String, String> implements IUriQueryMap {
    public UriQueryMap(Map<String, String> map) {
        super(map);
    }

    public UriQueryMap(IUriQueryMap map) {
        super(map.copyTo(new HashMap<String, String>(map.knownSize())));
    }

    public <T> T get(String paramName, T defaultValue) {
        String text = get(paramName);
        if (text != null) {
            T v;
            try {
                v = ConvertTools.tryConvertStr(text, defaultValue);
            } catch (RuntimeException e) {
                // Text that the default's type can not take gives the default.
                return defaultValue;
            }
            if (v != null) {
                return v;
            } else {
                // With no default or one of a type the conversion does not know, the raw text is
                // returned with an unchecked cast.
                return (T) text;
            }
        } else {
            return defaultValue;
        }
    }

}
