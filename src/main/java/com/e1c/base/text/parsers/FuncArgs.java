/*
 * Pairs a function name with its argument texts. toString joins them, so the list's own text form
 * follows the name directly.
 */
package com.e1c.base.text.parsers;

import com.e1c.base.collection.ILineList;

/**
 * A function name with its arguments as text.
 */
public class FuncArgs {
    public final String funcName;
    public final ILineList<String> funcArgs;

    public FuncArgs(String funcName, ILineList<String> funcArgs) {
        this.funcName = funcName;
        this.funcArgs = funcArgs;
    }

    @Override
    public String toString() {
        return funcName + funcArgs;
    }
}
