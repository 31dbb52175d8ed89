/*
 * Mutable, chainable builder for a URI made of scheme, user info, host, port, a list of path items
 * and a list of query entries, rendered by getPresentation and turned into URI or URL objects.
 * Path items ending in ')' are treated as function calls, which getFunctionMap and
 * buildFunctionList parse. Path text, query text, query map and function map are cached lazily in
 * volatile fields, and each mutator that changes their source sets them back to null. Nothing is
 * encoded on the way in; the encode and decode methods rewrite stored items in place.
 */
package com.e1c.core.net;

import com.e1c.base.KeyValue;
import com.e1c.base.collection.Enumerable;
import com.e1c.base.collection.ILineList;
import com.e1c.base.collection.IReadList;
import com.e1c.base.exception.ErrorWrap;
import com.e1c.base.exception.ParseException;
import com.e1c.base.funcs.Function;
import com.e1c.base.id.IOrderedId;
import com.e1c.base.id.IgnoreCaseId;
import com.e1c.base.net.IUri;
import com.e1c.base.net.IUriFuncMap;
import com.e1c.base.net.IUriQueryMap;
import com.e1c.base.text.parsers.ParsedFunc;
import com.e1c.core.Lazy;
import com.e1c.core.MayClose;
import com.e1c.core.collection.En;
import com.e1c.core.collection.LineList;
import com.e1c.core.exception.ErrorTools;
import com.e1c.core.io.Fn;
import com.e1c.core.text.Regexes;
import com.e1c.core.text.Str;
import com.e1c.core.text.parsers.ScriptParsers;
import com.e1c.meta.Nullable;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.function.Predicate;
import java.util.regex.Pattern;

public class UriBuilder implements IUri, Cloneable {

    protected String scheme;
    protected String userInfo;
    protected String host;
    /**
     * Printed only when greater than zero; setBase stores -1 from a URI or URL that has no port,
     * which leaves the port out of the text.
     */
    protected int port;
    protected String encoding;
    protected final LineList<String> pathItems;
    /**
     * Cached views are null until first asked for; each getter reads its field once into a local,
     * so a reset by another call cannot make it return null.
     */
    protected volatile IUriFuncMap functionMap;
    protected volatile String fullPath;
    protected String fragment;
    /**
     * Entries keep insertion order, duplicates included; a null value means the key is rendered
     * without '='.
     */
    protected final LineList<Entry<String, String>> queryParams;
    protected volatile IUriQueryMap queryParamsMap;

    protected volatile String query;

    //--------------------------------------------------------------------------------
    // Конструкторы

    public UriBuilder() {
        scheme = "http";
        userInfo = null;
        host = "localhost";
        port = 80;
        encoding = "UTF-8";
        pathItems = new LineList<String>();
        functionMap = null;
        fullPath = null;
        fragment = null;
        queryParams = new LineList<Entry<String, String>>();
        queryParamsMap = null;
        query = null;
    }

    /**
     * Copy used by clone: path and query lists get new LineList instances built from the source
     * lists, and cached maps are copied into fresh HashMaps through the UriFuncMap and UriQueryMap
     * copy constructors.
     */
    public UriBuilder(UriBuilder c) {
        scheme = c.scheme;
        userInfo = c.userInfo;
        host = c.host;
        port = c.port;
        encoding = c.encoding;
        pathItems = new LineList<String>(c.pathItems);
        functionMap = c.functionMap == null ? null : new UriFuncMap(c.functionMap);
        fullPath = c.fullPath;
        fragment = c.fragment;
        queryParams = new LineList<Entry<String, String>>(c.queryParams);
        queryParamsMap = c.queryParamsMap == null ? null : new UriQueryMap(c.queryParamsMap);
        query = c.query;
    }

    public UriBuilder(URI baseUri) {
        this();
        setBase(baseUri);
    }

    public UriBuilder(URL baseUrl) {
        this();
        setBase(baseUrl);
    }

    //--------------------------------------------------------------------------------
    // Свойства

    public UriBuilder setScheme(String scheme) {
        this.scheme = scheme;
        return this;
    }

    public String getScheme() {
        return scheme;
    }

    public UriBuilder setHost(String host) {
        this.host = host;
        return this;
    }

    public String getHost() {
        return host;
    }

    public UriBuilder setPort(int port) {
        this.port = port;
        return this;
    }

    public int getPort() {
        return port;
    }

    public UriBuilder setBase(URI baseUri) {
        this.scheme = baseUri.getScheme();
        this.host = baseUri.getHost();
        this.port = baseUri.getPort();
        setPath(baseUri.getPath());
        return this;
    }

    /**
     * A syntax error from java.net.URI is rethrown unchecked through ErrorTools.smartWrap.
     */
    public UriBuilder setBase(String baseUri) {
        try {
            return setBase(new URI(baseUri));
        } catch (URISyntaxException e) {
            throw ErrorTools.smartWrap(e);
        }
    }

    public UriBuilder setBase(URL baseUri) {
        this.scheme = baseUri.getProtocol();
        this.host = baseUri.getHost();
        this.port = baseUri.getPort();
        setPath(baseUri.getPath());
        return this;
    }

    /**
     * Replaces all path items with the separator-split parts of path; null leaves the path empty.
     */
    public UriBuilder setPath(@Nullable String path) {
        fullPath = null;
        functionMap = null;
        pathItems.clear();
        if (path != null) {
            pathItems.addAll(Str.split(path, Fn::isFileSeparator));
        }
        return this;
    }

    public UriBuilder addPath(@Nullable String pathPart) {
        fullPath = null;
        functionMap = null;
        if (pathPart != null) {
            pathItems.addAll(Str.split(pathPart, Fn::isFileSeparator));
        }
        return this;
    }

    /**
     * Adds the text as one item without splitting, so separators inside it stay in the item;
     * addFunction relies on this for its arguments.
     */
    public UriBuilder addPathItem(@Nullable String pathItem) {
        fullPath = null;
        functionMap = null;
        if (pathItem != null) {
            pathItems.add(pathItem);
        }
        return this;
    }

    public int getPathItemsCount() {
        return pathItems.size();
    }

    /**
     * Indexes at or past the end give an empty string rather than an exception.
     */
    public String getPathItem(int index) {
        if (index < pathItems.size()) {
            return pathItems.get(index);
        } else {
            return "";
        }
    }

    public UriBuilder setEncoding(String encoding) {
        this.encoding = encoding;
        return this;
    }

    /**
     * The charset name is read from encoding as each item is processed; an unknown name surfaces
     * as an unchecked exception from encodePathItems.
     */
    public UriBuilder decodePathItems() {
        return encodePathItems((item) -> true, (item) -> URLDecoder.decode(item, this.encoding));
    }

    public UriBuilder encodePathItems() {
        return encodePathItems((item) -> true, (item) -> URLEncoder.encode(item, this.encoding));
    }

    /**
     * Encodes only items ending in ')'. Text between the first '(' and the last ')' is encoded as
     * one string, commas included, so "sum(a b,c)" becomes "sum(a+b%2Cc)"; an item ending in ')'
     * with no '(' is encoded whole.
     */
    public UriBuilder encodeFunctions() {
        return encodePathItems((item) -> !pathItemIsNotFunction(item), (item) -> {
            String newItem = item;
            int first = item.indexOf('(');
            if (first == -1) {
                newItem = URLEncoder.encode(item, this.encoding);
            } else {
                int last = item.lastIndexOf(')');
                if (last == -1) {
                    newItem = URLEncoder.encode(item, this.encoding);
                } else {
                    String args = item.substring(first + 1, last);
                    String newArgs = URLEncoder.encode(args, this.encoding);
                    // Reference comparison: the item is rebuilt only when the encoder returned a
                    // different string instance.
                    if (newArgs != args) {
                        String funcName = item.substring(0, first);
                        newItem = Str.concat(funcName, "(", newArgs, ")");
                    }
                }
            }
            return newItem;
        });
    }

    /**
     * Applies encoder to each item passing filter and stores the result in place. Changes are
     * detected by reference, so an encoder returning the same instance for unchanged text keeps
     * the caches; any exception from it is rethrown unchecked via ErrorWrap.
     */
    public UriBuilder encodePathItems(Predicate<String> filter, Function<String, String> encoder) {
        if (pathItems.size() == 0)
            return this;
        boolean changed = false;
        for (int i = 0; i < pathItems.size(); i++) {
            String item = pathItems.get(i);
            if (filter.test(item)) {
                try {
                    String newItem = encoder.apply(item);
                    if (newItem != item) {
                        changed = true;
                        pathItems.set(i, newItem);
                    }
                } catch (Exception e) {
                    throw ErrorWrap.toRuntimeException(e);
                }
            }
        }
        if (changed) {
            fullPath = null;
            functionMap = null;
        }
        return this;
    }

    /**
     * The four shortcuts differ only in whether keys are included; null values are never passed to
     * the encoder.
     */
    public UriBuilder encodeQueryParams() {
        return encodeQueryParams(true, true, (value) -> URLEncoder.encode(value, encoding));
    }

    public UriBuilder decodeQueryParams() {
        return encodeQueryParams(true, true, (value) -> URLDecoder.decode(value, encoding));
    }

    public UriBuilder encodeQueryValues() {
        return encodeQueryParams(false, true, (value) -> URLEncoder.encode(value, encoding));
    }

    public UriBuilder decodeQueryValues() {
        return encodeQueryParams(false, true, (value) -> URLDecoder.decode(value, encoding));
    }

    /**
     * Кодирование ключей и значений параметров
     */
    public UriBuilder encodeQueryParams(boolean encodeKeys, boolean encodeValues, Function<String, String> encoder) {
        if (queryParams.size() == 0)
            return this;
        // With no charset name nothing is changed, even when a custom encoder does not use it.
        if (encoding == null)
            return this;
        boolean changed = false;
        for (int i = 0; i < queryParams.size(); i++) {
            Entry<String, String> kv = queryParams.get(i);
            String value = kv.getValue();
            String key = kv.getKey();
            try {
                String newValue = (encodeValues && value != null) ? encoder.apply(value) : value;
                String newKey = encodeKeys ? encoder.apply(key) : key;
                // A new instance in either part replaces the entry with a fresh KeyValue instead
                // of altering the old entry.
                if (newValue != value || newKey != key) {
                    changed = true;
                    queryParams.set(i, KeyValue.of(newKey, newValue));
                }
            } catch (Exception e) {
                throw ErrorWrap.toRuntimeException(e);
            }
        }
        if (changed) {
            query = null;
            queryParamsMap = null;
        }
        return this;
    }

    /**
     * Matches '%' followed by at least one hex digit, so "%2" counts but "100%" and "%zz" do not;
     * compiled on first use.
     */
    static Lazy<Pattern> encodedCharRegex = new Lazy<>(() -> Regexes.getPattern("\\%[0-9a-fA-F]+"));

    public static boolean isStringEncoded(String str) {
        int i = str.indexOf('%');
        if (i < 0)
            return false;
        return encodedCharRegex.get().matcher(str).find(i);
    }

    /**
     * True when at least one non-null value holds a percent escape; buildUri uses this to decide
     * whether a retry with encoded values is worth trying.
     */
    public boolean isQueryValuesEncoded() {
        for (Entry<String, String> p : queryParams)
            if (p.getValue() != null && isStringEncoded(p.getValue()))
                return true;
        return false;
    }

    public boolean isPathItemsEncoded() {
        for (String p : pathItems)
            if (isStringEncoded(p))
                return true;
        return false;
    }

    /**
     * Caches are dropped even when the entry is null and nothing is added.
     */
    public UriBuilder addParam(@Nullable Entry<String, String> param) {
        query = null;
        queryParamsMap = null;
        if (param != null)
            queryParams.add(param);
        return this;
    }

    /**
     * A null key adds nothing; a null value is allowed and renders as the bare key.
     */
    public UriBuilder addParam(String key, String value) {
        query = null;
        queryParamsMap = null;
        if (key != null)
            queryParams.add(KeyValue.of(key, value));
        return this;
    }

    /**
     * Drains the enumeration into the list without closing it; entries are stored as given.
     */
    public UriBuilder addParams(Enumeration<? extends Entry<String, String>> params) {
        query = null;
        queryParamsMap = null;
        while (params.hasMoreElements())
            queryParams.add(params.nextElement());
        return this;
    }

    /**
     * Parses raw text as QueryParamsIterator does, with no decoding, so "a=1&b" adds (a,"1") and
     * (b,null); null text adds nothing but still clears the caches.
     */
    public UriBuilder addParams(String queryParams) {
        return addParams(parseQueryParams(queryParams).getEnumeration());
    }

    public UriBuilder addFunction(String func, String arg) {
        // Builds "name(arg)" and adds it as one path item; a null arg is printed as "null" by
        // String.format.
        return addPathItem(String.format("%s(%s)", func, arg));
    }

    public UriBuilder addFunction(String func, String... args) {
        // Arguments are joined with commas and not encoded, so ("top", "a", "b") gives "top(a,b)".
        return addFunction(func, Str.join(",", args).toString());
    }

    public UriBuilder addFunction(String func, Iterable<String> args) {
        return addFunction(func, En.fromIter(args), true);
    }

    public UriBuilder addFunction(String func, List<String> args) {
        return addFunction(func, En.fromList(args));
    }

    public UriBuilder addFunction(String func, ILineList<String> args) {
        return addFunction(func, args.getEnumeration());
    }

    public UriBuilder addFunction(String func, Enumerable<String> args) {
        return addFunction(func, args.getEnumeration(), true);
    }

    /**
     * The caller keeps ownership of a passed enumeration, so it is not closed here; the Iterable
     * and Enumerable overloads create their own and pass close as true.
     */
    public UriBuilder addFunction(String func, Enumeration<String> args) {
        return addFunction(func, args, false);
    }

    protected UriBuilder addFunction(String func, Enumeration<String> args, boolean close) {
        try {
            return addFunction(func, Str.join(",", args).toString());
        } finally {
            if (close)
                MayClose.closeOne(args);
        }
    }

    //--------------------------------------------------------------------------------
    // Implements IUri

    @Override
    public URI buildUri() throws ParseException {
        // If the text is not a valid URI and no query value looks encoded, the query values are
        // encoded on a clone and the build is retried, but only when encoding changed the text;
        // otherwise the retry would fail the same way again and again.
        try {
            return new URI(getPresentation());
        } catch (URISyntaxException e) {
            if (!isQueryValuesEncoded()) {
                // Если не закодировано, попробуем закодировать
                UriBuilder builder = clone();
                builder.encodeQueryValues();
                if (!builder.getPresentation().equals(getPresentation()))
                    return builder.buildUri();
            }
            throw new ParseException(e.getMessage(), e);
        }
    }

    /**
     * Unlike buildUri there is no retry with encoded values; a malformed text is reported as
     * ParseException.
     */
    public URL buildUrl() throws ParseException {
        try {
            return new URL(getPresentation());
        } catch (MalformedURLException e) {
            throw new ParseException(e.getMessage(), e);
        }
    }

    /**
     * Rebuilt from the entries only after a change cleared it; entries (a,"1"), (b,null), (c,"")
     * give "a=1&b&c=".
     */
    public String getQuery() {
        String _query = query;
        if (_query == null) {
            _query = buildQueryParams(queryParams.getEnumeration());
            query = _query;
        }
        return _query;
    }

    public IUriQueryMap getQueryParamsMap() {
        IUriQueryMap _map = queryParamsMap;
        if (_map == null) {
            // Duplicate keys keep the value of the last entry, as each put overwrites; "a=1&a=2"
            // maps a to "2".
            Map<String, String> hmap = new HashMap<String, String>(queryParams.knownSize());
            fillQueryMap(hmap, queryParams);
            _map = new UriQueryMap(hmap);
            queryParamsMap = _map;
        }
        return _map;
    }

    @Override
    public IReadList<String> getPathItems() {
        return pathItems;
    }

    @Override
    public IReadList<Entry<String, String>> getQueryParams() {
        return queryParams;
    }

    public String getPath() {
        String _fullPath = fullPath;
        if (_fullPath == null) {
            _fullPath = Fn.buildAbsPath(pathItems, '/', Fn::isFileSeparator);
            fullPath = _fullPath;
        }
        return _fullPath;
    }

    public IUriFuncMap getFunctionMap() {
        IUriFuncMap _map = functionMap;
        if (_map == null) {
            Map<IOrderedId, ParsedFunc> hm = new HashMap<IOrderedId, ParsedFunc>();
            fillFunctionMap(hm, pathItems);
            _map = new UriFuncMap(hm);
            functionMap = _map;
        }
        return _map;
    }

    @Override
    public String toString() {
        return getPresentation();
    }

    /**
     * Parts are appended as scheme "://", user info "@", host and ":port", path, "?" query, "#"
     * fragment, each only when non-empty; the port also needs a non-empty host and a value above
     * zero. Nothing is encoded here.
     */
    public String getPresentation() {
        StringBuilder sb = new StringBuilder();
        if (!Str.isEmpty(scheme)) {
            sb.append(scheme);
            sb.append("://");
        }
        if (!Str.isEmpty(userInfo)) {
            sb.append(userInfo);
            sb.append("@");
        }
        if (!Str.isEmpty(host)) {
            sb.append(host);
            if (port > 0) {
                sb.append(":");
                sb.append(port);
            }
        }
        if (!Str.isEmpty(getPath())) {
            sb.append(getPath());
        }
        if (!Str.isEmpty(getQuery())) {
            sb.append("?");
            sb.append(getQuery());
        }
        if (!Str.isEmpty(fragment)) {
            sb.append("#");
            sb.append(fragment);
        }
        return sb.toString();
    }

    @Override
    public UriBuilder clone() {
        return new UriBuilder(this);
    }

    // -----------------------------------------------------------------------------------

    public static LineList<ParsedFunc> buildFunctionList(int iPathStart, IUri uri) {
        return buildFunctionList(iPathStart, uri.getPathItems());
    }

    /**
     * Parses items from iPathStart to the end, skipping those not ending in ')' and those the
     * parser returns empty; the result keeps path order.
     */
    public static LineList<ParsedFunc> buildFunctionList(int iPathStart, IReadList<String> pathItems) {
        LineList<ParsedFunc> funcs = new LineList<ParsedFunc>(pathItems.knownSize() - iPathStart);
        while (iPathStart < pathItems.knownSize()) {
            String pathItem = pathItems.get(iPathStart++);
            if (pathItemIsNotFunction(pathItem)) {
                continue;
            }
            ParsedFunc func = ScriptParsers.parseFuncCall(pathItem, 0);
            if (func.isEmpty()) {
                continue;
            }
            funcs.add(func);
        }
        return funcs;
    }

    /**
     * Only the last character is checked: "" and "a" are not functions, while "x)" counts even
     * without '('. A null item throws NullPointerException.
     */
    public static boolean pathItemIsNotFunction(String pathItem) {
        if (pathItem.length() == 0 || pathItem.charAt(pathItem.length() - 1) != ')') {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Items are checked and parsed as in buildFunctionList; each key is built from the function
     * name and the item's index i, and the given map is returned.
     */
    public static Map<IOrderedId, ParsedFunc> fillFunctionMap(Map<IOrderedId, ParsedFunc> map, IReadList<String> pathItems) {
        for (int i = 0, size = pathItems.knownSize(); i < size; i++) {
            String item = pathItems.get(i);
            if (pathItemIsNotFunction(item)) {
                continue;
            }
            ParsedFunc func = ScriptParsers.parseFuncCall(item, 0);
            if (func.isEmpty()) {
                continue;
            }
            map.put(IgnoreCaseId.of(func.value.funcName, i), func);
        }
        return map;
    }

    public static Map<String, String> fillQueryMap(Map<String, String> map, IUri uri) {
        return fillQueryMap(map, uri.getQueryParams());
    }

    /**
     * Later entries with the same key overwrite earlier ones; the given map is returned for
     * chaining.
     */
    public static Map<String, String> fillQueryMap(Map<String, String> map, IReadList<Entry<String, String>> queryParams) {
        for (int i = 0, size = queryParams.knownSize(); i < size; i++) {
            Entry<String, String> kv = queryParams.get(i);
            map.put(kv.getKey(), kv.getValue());
        }
        return map;
    }

    /**
     * Passes each key and non-null value through URLEncoder with the given charset name, keeping
     * the original entry when neither changed instance.
     */
    public static Enumeration<Entry<String, String>> encodeParams(String encoding, Enumeration<Entry<String, String>> params) {
        return En.map(params, (kv) -> {
            String k = kv.getKey();
            String v = kv.getValue();
            String nk = URLEncoder.encode(k, encoding);
            String nv = v == null ? null : URLEncoder.encode(v, encoding);
            if (nk == k && nv == v) {
                return kv;
            } else {
                return KeyValue.of(nk, nv);
            }
        });
    }

    public static Enumeration<Entry<String, String>> encodeValues(String encoding, Enumeration<Entry<String, String>> params) {
        return En.map(params, (kv) -> {
            String v = kv.getValue();
            String nv = v == null ? null : URLEncoder.encode(v, encoding);
            if (nv == v) {
                return kv;
            } else {
                return KeyValue.of(kv.getKey(), nv);
            }
        });
    }

    /**
     * Writes the key, then '=' and the value only when the value is not null, then '&'; the last
     * '&' is cut off, so no entries give "" and (a,"1"), (b,null) give "a=1&b".
     */
    public static String buildQueryParams(Enumeration<Entry<String, String>> params) {
        StringBuilder result = new StringBuilder();
        while (params.hasMoreElements()) {
            Entry<String, String> entry = params.nextElement();
            result.append(entry.getKey());
            String v = entry.getValue();
            if (v != null) {
                result.append("=");
                result.append(v);
            }
            result.append("&");
        }
        if (result.length() > 0) {
            result.setLength(result.length() - 1);
        }
        return result.toString();
    }

    /**
     * Each getEnumeration call starts a new QueryParamsIterator over the same text, so the result
     * can be enumerated more than once; null text always gives an empty enumeration.
     */
    public static Enumerable<KeyValue<String, String>> parseQueryParams(String params) {
        if (params == null) {
            return new Enumerable<KeyValue<String, String>>() {
                @Override
                public Enumeration<KeyValue<String, String>> getEnumeration() {
                    return En.empty();
                }
            };
        }
        return new Enumerable<KeyValue<String, String>>() {
            @Override
            public Enumeration<KeyValue<String, String>> getEnumeration() {
                return new QueryParamsIterator(params);
            }
        };
    }

    public static String buildQueryParams(Map<String, String> params) {
        return buildQueryParams(En.fromIter(params.entrySet().iterator()));
    }
}
