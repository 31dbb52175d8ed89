/*
 * Static helpers shared by HttpClient. They parse the charset and MIME type out of a Content-Type
 * value and build Content-Type and Cookie header values. They also convert several URI forms to
 * URL, read a connection into an HttpClientResponse or a line enumeration, and decide which status
 * codes count as success. Checked exceptions are rethrown through ErrorTools.smartWrap.
 */
package com.e1c.core.net;

import com.e1c.base.IKeyValue;
import com.e1c.base.collection.CloseableEnumeration;
import com.e1c.base.exception.UnsatisfiedResponseCodeException;
import com.e1c.base.funcs.Func1;
import com.e1c.base.funcs.Supplier;
import com.e1c.base.net.IUri;
import com.e1c.base.net.MimeType;
import com.e1c.core.Lazy;
import com.e1c.core.MayClose;
import com.e1c.core.exception.ErrorTools;
import com.e1c.core.io.Io;
import com.e1c.core.text.Str;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpTools {
	
	/**
	 * Compiled on first use. It matches case-insensitively after a word boundary and allows an
	 * opening quote: in text/html; Charset="utf-8" group 1 is utf-8.
	 */
	public static final Lazy<Pattern> charsetRegex = Lazy.of(()->Pattern.compile("(?i)\\bcharset=\\s*\"?([^\\s;\"]*)"));
	
    /**
     * Returns the charset upper-cased, or null when the value is null or has no charset parameter.
     */
    public static String fetchCharset(String contentType) {
    	if (contentType == null) {
    		return null;
    	}
        Matcher m = charsetRegex.get().matcher(contentType);
        if (m.find()) {
            return m.group(1).trim().toUpperCase();
        }
        return null;
    }

    public static String toContentType(MimeType type, Charset charset) {
    	return toContentType(type, charset != null ? charset.name() : null);
    }
    
    /**
     * A null or empty charset gives the type's string alone; otherwise "; charset=", the name and
     * a trailing ";" are appended.
     */
    public static String toContentType(MimeType type, String charset) {
        if (!Str.isEmpty(charset)) {
        	return Str.concat(type.toString(), "; charset=" , charset , ";");
        } else {
        	return type.toString();
        }
    }
    
	/**
	 * Cuts at the first ';' without trimming, so "text/html; charset=x" gives "text/html". The
	 * value must be non-null.
	 */
	public static String getMimeTypeStr(String contentType) {
		int iSep = contentType.indexOf(';');
		if (iSep != -1) {
			return contentType.substring(0, iSep);
		}
		return contentType;
	}
	
	
	public static MimeType getMimeType(String contentType) {
		String str = getMimeTypeStr(contentType);
		return MimeType.fromName(str);
	}
    
    public static Charset getCharset(URLConnection connection) {
    	Charset charset = StandardCharsets.UTF_8;
    	// The charset comes from Content-Type; Content-Encoding names a compression such as gzip,
    	// not a charset. An unknown name makes Charset.forName throw.
    	String encoding = fetchCharset(connection.getContentType());
        if (!Str.isEmpty(encoding)) {
        	charset = Charset.forName(encoding);
        }
        return charset;
    }
    
    /**
     * The body stream is read first, and HttpURLConnection throws there for error status codes;
     * such failures surface as the wrapped IOException.
     */
    public static HttpClientResponse getResponse(HttpURLConnection con) {
    	HttpClientResponse res = new HttpClientResponse();
    	try {
			res.data = con.getInputStream();
			res.contentLength = con.getContentLength();
			res.responseCode = con.getResponseCode();
			res.contentType = con.getContentType();
			res.charset = getCharset(con);
	    	return res;
		} catch (IOException e) {
			throw ErrorTools.smartWrap(e);
		} catch (RuntimeException e) {
			// An unknown charset name fails after the body was opened, so the body is closed.
			throw MayClose.closeOne(e, res.data);
		}
    }
    
    public static CloseableEnumeration<String> inputStreamAsLines(URLConnection con) {
    	return inputStreamAsLines(con, getCharset(con));
    }
    
    /**
     * A null charset falls back to the one named in the connection's Content-Type, or to UTF-8.
     */
    public static CloseableEnumeration<String> inputStreamAsLines(URLConnection con, Charset charset) {
    	if (charset == null) {
    		charset = getCharset(con);
    	}
        InputStream is = null;
		try {
			is = con.getInputStream();
		} catch (IOException e) {
			throw ErrorTools.smartWrap(e);
		}
        return Io.wrapToLineEnumeration(is, charset);
    }
    
    public static void checkResponseCodeSuccess(HttpURLConnection connection) {
		try {
			checkResponseCodeSuccess(connection.getResponseCode(), ()->connection.getResponseMessage());
		} catch (IOException e) {
			throw ErrorTools.smartWrap(e);
		}
    }
    
    /**
     * Accepts IUri, URI, URL (returned as it is) or any CharSequence. Another type gives
     * IllegalArgumentException, and a null uri fails in getClass with NullPointerException.
     */
    public static URL getUrl(final Object uri) {
        try {
            if (uri instanceof IUri) {
                return ((IUri)uri).buildUri().toURL();
            } else if (uri instanceof URI) {
                return ((URI)uri).toURL();
            } else if (uri instanceof URL) {
                return (URL) uri;
            } else if (uri instanceof CharSequence) {
                return new URL(uri.toString());
            }
        } catch (Exception e) {
        	throw ErrorTools.smartWrap(e);
        }
        throw new IllegalArgumentException(Str.concat("Can not convert '", uri.getClass().getSimpleName(), "' to URL."));
    }
    
    /**
     * Joins pairs as key=value with ';' and no space, as in a=1;b=2; keys and values are not
     * escaped.
     */
    public static String joinCookies(List<IKeyValue<String, String>> cookies) {
        return Str.join(";", cookies, (Func1<IKeyValue<String, String>, String>) kv -> Str.concat(kv.getKey(), "=", kv.getValue())).toString();
    }
    
    public static String joinCookies(Iterable<Map.Entry<String, String>> cookies) {
        return Str.join(";", cookies, (Func1<Map.Entry<String, String>, String>) kv -> Str.concat(kv.getKey(), "=", kv.getValue())).toString();
    }
    
    /**
     * Only these 2xx codes count as success; every other code, 3xx included, is rejected.
     */
    public static boolean isSatisfiedResponseCode(int responseCode) {
    	switch (responseCode) {
    	case HttpURLConnection.HTTP_ACCEPTED:
    	case HttpURLConnection.HTTP_OK:
		case HttpURLConnection.HTTP_CREATED:
		case HttpURLConnection.HTTP_NOT_AUTHORITATIVE:
		case HttpURLConnection.HTTP_NO_CONTENT:
		case HttpURLConnection.HTTP_RESET:
		case HttpURLConnection.HTTP_PARTIAL:
		case 207: // Multi-Status
		case 208: // Already Reported
		case 226: // IM Used
			return true;
		default:
			return false;
    	}
    }
    
    /**
     * The message supplier runs only for a failing code, so the success path never fetches the
     * message.
     */
    public static void checkResponseCodeSuccess(int responseCode, Supplier<String> responseMessage) {
		if (isSatisfiedResponseCode(responseCode)) {
			return;
		}
    	String message = null;
        try {
        	message = responseMessage != null ? responseMessage.get() : null;
		} catch (Exception e) {
			throw ErrorTools.smartWrap(e);
		}
        throw new UnsatisfiedResponseCodeException(responseCode, message);
    }
    
}
