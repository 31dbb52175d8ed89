package com.e1c.base.net;

import com.e1c.base.collection.IReadList;
import com.e1c.base.collection.IReadMap;
import com.e1c.base.id.IOrderedId;
import com.e1c.base.text.parsers.ParsedFunc;

/**
 * The function calls of a URI path, such as {@code sum(1,2)}, by name ignoring case.
 */
public interface IUriFuncMap extends IReadMap<IOrderedId, ParsedFunc> {
    /**
     * Looks the name up ignoring case, so "SUM" finds sum(1,2).
     */
    ParsedFunc getFunc(String funcName);

    /**
     * The arguments as text, before any conversion by getArg.
     */
    IReadList<String> getArgs(String funcName);

    /**
     * @return the argument converted to the type of the default, or the default when there is
     * none.
     */
    <T> T getArg(String funcName, int iArg, T defaultValue);

    /**
     * @return the argument of the first of the functions that has one, or the default.
     */
    <T> T getArg(String[] funcNames, int iArg, T defaultValue);
}
