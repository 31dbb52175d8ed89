/*
 * Read-only map from ordered ids to parsed function calls, looked up by function name through
 * IgnoreCaseId.of(name), with typed access to the arguments.
 */
package com.e1c.core.net;

import com.e1c.base.collection.ILineList;
import com.e1c.base.collection.IReadList;
import com.e1c.base.id.IOrderedId;
import com.e1c.base.id.IgnoreCaseId;
import com.e1c.base.net.IUriFuncMap;
import com.e1c.base.text.parsers.ParsedFunc;
import com.e1c.core.collection.ReadList;
import com.e1c.core.collection.ReadMap;
import com.e1c.core.convert.ConvertTools;

import java.util.HashMap;
import java.util.Map;

public class UriFuncMap extends ReadMap<IOrderedId, ParsedFunc> implements IUriFuncMap {

    public UriFuncMap(Map<IOrderedId, ParsedFunc> map) {
        super(map);
    }

    /**
     * Copies the entries of the given map into a fresh HashMap sized to its known size.
     */
    public UriFuncMap(IUriFuncMap map) {
        super(map.copyTo(new HashMap<IOrderedId, ParsedFunc>(map.knownSize())));
    }

    public ParsedFunc getFunc(String funcName) {
        return get(IgnoreCaseId.of(funcName));
    }

    public IReadList<String> getArgs(String funcName) {
        ParsedFunc func = get(IgnoreCaseId.of(funcName));
        if (func != null)
            return func.value.funcArgs;
        else
            return ReadList.empty();
    }

    /**
     * Converts the argument text to the type of defaultValue with ConvertTools.tryConvertStr; a
     * missing function, an index past the last argument, null text, a conversion that throws or
     * one giving null all yield defaultValue.
     */
    public <T> T getArg(String funcName, int iArg, T defaultValue) {
        ParsedFunc func = get(IgnoreCaseId.of(funcName));
        if (func != null) {
            ILineList<String> ll = func.value.funcArgs;
            if (iArg >= ll.size())
                return defaultValue;

            String text = ll.get(iArg);
            if (text == null)
                return defaultValue;

            T v;
            try {
                v = ConvertTools.tryConvertStr(text, defaultValue);
            } catch (RuntimeException e) {
                v = null;
            }
            if (v != null) {
                return v;
            } else {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    /**
     * Tries the names in order and returns the first result that is not the very defaultValue
     * instance, compared by reference, so a name whose argument gives that same instance counts as
     * absent.
     */
    public <T> T getArg(String[] funcNames, int iArg, T defaultValue) {
        for (String fn: funcNames) {
            T v = getArg(fn, iArg, defaultValue);
            if (v != defaultValue) {
                return v;
            }
        }
        return defaultValue;
    }

}
