/*
 * Sends one HTTP request over HttpURLConnection and turns the response into a value through a
 * caller-supplied reader function. A request goes from send(HttpClientRequest, ...) through
 * HttpTools.getUrl to the protected send. That method calls initConnection for the method,
 * timeouts and headers, writes any body through copyData, builds an HttpClientResponse with
 * HttpTools.getResponse, rejects codes outside the accepted set, and then applies the reader. The
 * connection is disconnected when send ends, so the reader must consume the body before it
 * returns.
 */
package com.e1c.core.net;

import com.e1c.base.BytesSegment;
import com.e1c.base.collection.CloseableEnumeration;
import com.e1c.base.exception.UnsatisfiedResponseCodeException;
import com.e1c.base.funcs.Consumer;
import com.e1c.base.funcs.Func1;
import com.e1c.base.net.MimeType;
import com.e1c.core.MayClose;
import com.e1c.core.exception.ErrorTools;
import com.e1c.core.io.ByteArrayOutputStreamEx;
import com.e1c.core.io.Io;
import com.e1c.core.text.Str;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;

public class HttpClient {

	/**
	 * Joins the body lines decoded with the response charset; a response without a body stream
	 * yields "".
	 */
	public static Func1<HttpClientResponse, String> textReader = (res) -> {
		if (res.data == null)
			return "";
		try (CloseableEnumeration<String> lines = Io.wrapToLineEnumeration(res.data, res.charset)) {
			StringBuilder result = Str.linesToBuilder(lines);
			return result.toString();
		}
	};

	public static Func1<HttpClientResponse, byte[]> bytesReader = (res) -> {
		if (res.data == null)
			return new byte[0];
		ByteArrayOutputStreamEx out = new ByteArrayOutputStreamEx();
		Io.copyStream(res.data, out);
		return out.getSegment().getSegment();
	};

	/**
	 * Collects the whole body in memory; a missing body stream yields BytesSegment.Empty.
	 */
	public static Func1<HttpClientResponse, BytesSegment> segmentReader = (res) -> {
		if (res.data == null)
			return BytesSegment.Empty;
		ByteArrayOutputStreamEx out = new ByteArrayOutputStreamEx();
		Io.copyStream(res.data, out);
		return out.getSegment();
	};

	public <T> T send(HttpClientRequest req, Func1<HttpClientResponse, T> reader) {
		URL url = HttpTools.getUrl(req.uri);
		return this.send(url, req, reader);
	}

	public String send(URL url) {
		HttpClientRequest req = HttpClientRequest.writeTextReadText();
		return this.send(url, req, textReader);
	}

	/**
	 * HttpURLConnection.getInputStream throws for codes 400 and above, so those reach the caller
	 * as the wrapped IOException from getResponse; the explicit check below catches other codes,
	 * such as 3xx, that still open a stream.
	 */
	protected <T> T send(URL url, HttpClientRequest req, Func1<HttpClientResponse, T> reader) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) url.openConnection();
			this.initConnection(con, req);
			// The body must be written before the response is read, because asking the connection
			// for its code or input stream ends the request phase.
			if (req.sendData != null) {
				con.setDoOutput(true);
				this.copyData(req.sendData, con.getOutputStream(), req.contentCharset);
			}
			HttpClientResponse res = HttpTools.getResponse(con);
			if (!HttpTools.isSatisfiedResponseCode(con.getResponseCode())) {
				throw new UnsatisfiedResponseCodeException(res.responseCode, this.getResponseMessage(res, con));
			}
			if (reader != null) {
				return reader.apply(res);
			} else {
				return null;
			}
		} catch (Exception ex) {
			throw ErrorTools.smartWrap(ex);
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	/**
	 * Uses the text body as the error message and falls back to the status line's reason text when
	 * the body is not text or is empty.
	 */
	protected String getResponseMessage(HttpClientResponse response, HttpURLConnection connection) {
		try {
			if (this.isTextContent(response)) {
				String text = textReader.apply(response);
				if (text != null && text.length() > 0) {
					return text;
				}
			}
			return connection.getResponseMessage();
		} catch (Exception e) {
			throw ErrorTools.smartWrap(e);
		}
	}

	public boolean isTextContent(HttpClientResponse res) {
		MimeType type = MimeType.fromName(res.contentType);
		if (type == MimeType.Unknown) {
			return false;
		} else {
			// Requires a positive length, so a text response of unknown length (-1, as when
			// chunked) counts as non-text.
			return type.mimeType.startsWith("text/") && res.contentLength > 0;
		}
	}

	protected void initConnection(HttpURLConnection con, HttpClientRequest req) {
		try {
			con.setRequestMethod(req.method);
			con.setReadTimeout(req.readTimeoutMillis);
			con.setConnectTimeout(req.connectTimeoutMillis);
			if (!Str.isEmpty(req.acceptCharset)) {
				con.setRequestProperty("Accept-Charset", req.acceptCharset);
				con.setRequestProperty("Transfer-Encoding", req.acceptCharset);
			}
			// With a type, Content-Type carries that type and contentCharset; with no type but a
			// charset, text/plain with that charset; with neither, no header is set.
			if (req.type != null) {
				con.setRequestProperty("Content-Type", HttpTools.toContentType(req.type, req.contentCharset));
			} else if (req.contentCharset != null) {
				con.setRequestProperty("Content-Type",
						HttpTools.toContentType(MimeType.Text_Plain, req.contentCharset));
			}
			if (req.cookies != null && req.cookies.size() > 0) {
				con.setRequestProperty("Cookie", HttpTools.joinCookies(req.cookies));
			}
		} catch (Exception e) {
			throw ErrorTools.smartWrap(e);
		}
	}

	public void copyData(Object sendData, OutputStream out) {
		this.copyData(sendData, out, "UTF-8");
	}

	/**
	 * Dispatches on the runtime type: text is encoded with charset (UTF-8 when null), a stream is
	 * copied and then closed, byte arrays and segments are written as they are, each enumeration
	 * element is copied recursively, and a Consumer writes to out itself. Null writes nothing;
	 * other types raise UnsupportedOperationException.
	 */
	public void copyData(Object data, OutputStream out, String charset) {
		if (data == null)
			return;
		if (data instanceof CharSequence) {
			String cset = charset != null ? charset : "UTF-8";
			Io.writeAllText(out, cset, (CharSequence) data);
		} else if (data instanceof InputStream) {
			try (InputStream is = (InputStream) data) {
				Io.copyStream(is, out);
			} catch (IOException e) {
				throw ErrorTools.smartWrap(e);
			}
		} else if (data instanceof byte[]) {
			byte[] buf = (byte[]) data;
			try {
				out.write(buf, 0, buf.length);
			} catch (IOException e) {
				throw ErrorTools.smartWrap(e);
			}
		} else if (data instanceof BytesSegment) {
			BytesSegment seg = (BytesSegment) data;
			try {
				out.write(seg.array, seg.offset, seg.length);
			} catch (IOException e) {
				throw ErrorTools.smartWrap(e);
			}
		} else if (data instanceof Enumeration<?>) {
			Enumeration<?> en = (Enumeration<?>) data;
			try {
				for (; en.hasMoreElements();) {
					Object item = en.nextElement();
					this.copyData(item, out, charset);
				}
			} finally {
				MayClose.closeOne(en);
			}
		} else if (data instanceof Consumer<?>) {
			@SuppressWarnings("unchecked")
			Consumer<OutputStream> cons = (Consumer<OutputStream>) data;
			try {
				cons.accept(out);
			} catch (Exception e) {
				throw ErrorTools.smartWrap(e);
			}
		} else
			throw new UnsupportedOperationException("Unknown data type to send it to OutputStream.");
	}
}
