/*
 * Mutable description of one outgoing request that HttpClient reads field by field; the chainable
 * setters return the same instance. Defaults are GET, text/plain in UTF-8, a 120000 ms read
 * timeout and a 10000 ms connect timeout, with no cookies and no body.
 */
package com.e1c.core.net;

import com.e1c.base.IKeyValue;
import com.e1c.base.KeyValue;
import com.e1c.base.net.MimeType;
import com.e1c.core.text.Str;
import com.e1c.meta.Pojo;

import java.util.ArrayList;
import java.util.List;

@Pojo
public class HttpClientRequest {
	
    public String method = "GET";
    public Object uri = null;
    public int readTimeoutMillis = 2*60*1000;
    public int connectTimeoutMillis = 10*1000;
    public String acceptCharset = "UTF-8";
    public MimeType type = MimeType.Text_Plain;
    public String contentCharset = "UTF-8";
    public List<IKeyValue<String, String>> cookies = null;
    public Object sendData = null;
    
    public HttpClientRequest methodGet() {
    	this.method = "GET";
    	return this;
    }
    
    public HttpClientRequest methodPost() {
    	this.method = "POST";
    	return this;
    }
    
    /**
     * Splits a header value: "application/json; charset=utf-8" sets type from "application/json"
     * and contentCharset to "UTF-8". Without a charset parameter the previous contentCharset
     * stays.
     */
    public HttpClientRequest contentType(String contentType) {
        this.type = HttpTools.getMimeType(contentType);
        String cs = HttpTools.fetchCharset(contentType);
        if (!Str.isEmpty(cs)) {
            this.contentCharset = cs;
        }
        return this;
    }
    
    public HttpClientRequest mimeType(MimeType type) {
        this.type = type;
        return this;
    }
    
    public HttpClientRequest setData(CharSequence text, String encoding, String contentType) {
    	this.sendData = text;
        this.contentType(contentType);
        return this;
    }
    
    public HttpClientRequest setData(Object data, MimeType type) {
    	this.sendData = data;
        this.mimeType(type);
        return this;
    }
    
    /**
     * Creates the list on first use; a repeated key is appended again, and every entry is sent.
     */
    public HttpClientRequest addCookie(String key, String value) {
        if (this.cookies == null) {
            this.cookies = new ArrayList<>();
        }
        this.cookies.add(KeyValue.of(key, value));
        return this;
    }
    
    public static HttpClientRequest writeTextReadText() {
        return new HttpClientRequest();
    }
}
