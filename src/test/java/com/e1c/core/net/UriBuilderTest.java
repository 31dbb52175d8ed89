/*
 * Checks UriBuilder: getPresentation gives raw text while buildUri encodes it. Path segments
 * shaped as name(args) are read as functions with arguments, and query parameters are read back by
 * name with typed defaults.
 */
package com.e1c.core.net;

import com.e1c.base.exception.ParseException;
import com.e1c.base.net.IUriFuncMap;
import com.e1c.core.collection.LineList;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class UriBuilderTest {

    @Test
    void buildUrisAndReadPathFunctionsAndQueryValues() {
        UriBuilder b = new UriBuilder().setHost("example.com").setPort(8080).addPath("/a/b").addParam("q", "x y").addParam("flag", null);
        assertEquals("http://example.com:8080/a/b?q=x y&flag", b.getPresentation());
        // Only the built URI encodes the space, as +.
        assertEquals("http://example.com:8080/a/b?q=x+y&flag", b.buildUri().toString());
        // Building does not change the builder's raw form.
        assertEquals("http://example.com:8080/a/b?q=x y&flag", b.getPresentation());
        UriBuilder f = new UriBuilder().setBase("http://h/p/sum(1,2)/x").addFunction("f", "a", "b");
        assertEquals("http://h/p/sum(1,2)/x/f(a,b)", f.getPresentation());
        IUriFuncMap funcs = f.getFunctionMap();
        // Function names are found regardless of case.
        assertEquals(List.of("1", "2"), LineList.copy(funcs.getArgs("SUM").getEnumeration()));
        // The first argument is parsed as an int; 7 is used only when parsing or lookup fails.
        assertEquals(1, funcs.getArg("sum", 0, 7));
        // A repeated key keeps its last value.
        assertEquals("2", new UriBuilder().addParam("k", "1").addParam("k", "2").getQueryParamsMap().get("k"));
        // The empty pair and the fragment are dropped.
        assertEquals("a=1&b&c=x&y", new UriBuilder().addParams("a=1&&b&c=x=y#frag").getQuery());
    }

    @Test
    void argumentsEncodingAndErrors() {
        UriBuilder f = new UriBuilder().setBase("http://h/p/f(a)/g(3)");
        IUriFuncMap funcs = f.getFunctionMap();
        assertEquals(7, funcs.getArg("f", 0, 7));
        // An argument index past the end also yields the default.
        assertEquals(7, funcs.getArg("f", 5, 7));
        // Names are tried in order and the first one present is used.
        assertEquals(3, funcs.getArg(new String[]{"none", "g"}, 0, 0));
        assertNull(funcs.getFunc("none"));
        assertEquals(9, new UriBuilder().addParam("n", "9").getQueryParamsMap().get("n", 0));
        assertEquals(7, new UriBuilder().addParam("n", "z").getQueryParamsMap().get("n", 7));
        assertEquals("z", new UriBuilder().addParam("n", "z").getQueryParamsMap().get("n", "d"));
        // A raw space added with addPath makes buildUri fail.
        assertThrows(ParseException.class, () -> new UriBuilder().setHost("h").addPath("a b").buildUri());
        UriBuilder copy = new UriBuilder().setHost("h").addPathItem("a b").clone();
        // With only a host set, port 80 appears, and the encoded space in the path item shows as
        // +.
        assertEquals("http://h:80/a+b", copy.encodePathItems().getPresentation());
        assertEquals("http://h:80/a b", copy.decodePathItems().getPresentation());
        assertEquals(List.of("a b"), LineList.copy(copy.getPathItems().getEnumeration()));
        assertEquals("http://h:81/p?x=1", new UriBuilder().setHost("h").setPort(81).setPath("/p").addParams("x=1").buildUrl().toString());
    }
}
