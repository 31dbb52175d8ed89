/*
 * Splits raw query text into key/value pairs in order, without decoding. hasMoreElements skips
 * separators and finds the next key, caching its length in curKeyLen so repeated calls do not move
 * on; nextElement takes that key plus an optional value after '=', so "a=1&b&&c=" yields (a,"1"),
 * (b,null), (c,"").
 */
package com.e1c.core.net;

import com.e1c.base.KeyValue;
import com.e1c.core.text.Str;

import java.util.Enumeration;
import java.util.NoSuchElementException;

class QueryParamsIterator implements Enumeration<KeyValue<String, String>> {
    final private String params;
    private int curPos;
    private int endPos;
    private int curKeyLen;

    QueryParamsIterator(String params) {
        this.params = params;
        this.curPos = 0;
        this.endPos = params.length();
        this.curKeyLen = 0;
    }

    /**
     * Length of the run from curPos up to the next '=', '&' or '#' or the end; zero when curPos
     * sits on one of them.
     */
    int nextPartLen() {
        return Str.countWhile(params, curPos, endPos - curPos,
                (c) -> c != '=' && c != '&' && c != '#');
    }

    @Override
    public boolean hasMoreElements() {
        if (curKeyLen > 0)
            return true;

        while (curPos < endPos) {
            curKeyLen = nextPartLen();
            if (curKeyLen > 0) {
                return true;
            } else if (params.charAt(curPos) == '#') {
                // A '#' starts the fragment, so everything after it is skipped for good by moving
                // curPos to the end.
                curPos = endPos;
                return false;
            } else {
                curPos++;
            }
        }
        return false;
    }

    @Override
    public KeyValue<String, String> nextElement() {
        if (!hasMoreElements())
            throw new NoSuchElementException();

        String key = params.substring(curPos, curPos + curKeyLen);
        curPos += curKeyLen;
        curKeyLen = 0;

        if (curPos >= endPos) {
            return KeyValue.of(key, null);
        } else if (params.charAt(curPos) != '=') {
            return KeyValue.of(key, null);
        } else {
            curPos++;
            int valueLen = nextPartLen();
            String value = params.substring(curPos, curPos + valueLen);
            curPos += valueLen;
            return KeyValue.of(key, value);
        }
    }
}
