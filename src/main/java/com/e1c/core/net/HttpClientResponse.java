/*
 * Holds the status code, content type, charset, length and body stream that HttpTools.getResponse
 * reads from a connection. Closing it closes the body stream, if there is one, and rethrows an
 * IOException through ErrorTools.smartWrap.
 */
package com.e1c.core.net;

import com.e1c.base.net.MimeType;
import com.e1c.core.exception.ErrorTools;
import com.e1c.meta.Dto;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

@Dto
public class HttpClientResponse implements Closeable {
	
    public int responseCode;
    public String contentType = MimeType.Application_Bin.toString();
    public Charset charset = StandardCharsets.UTF_8;
    public long contentLength = -1;
    public InputStream data = null;
    
    @Override
    public void close() {
    	if (this.data != null) {
        	try {
				this.data.close();
			} catch (IOException e) {
				throw ErrorTools.smartWrap(e);
			}
    	}
    }
}
