/*
 * Represents a file database location as a file URI whose "mode=" query parameter carries the
 * access mode. Callers obtain instances through of, which builds the URI from the path and mode
 * and interns it in a shared concurrent map, so repeated calls with the same URI return one
 * instance. The mode is also kept in a transient field and can be read back from the URI with
 * getAccessMode(URI). Equality compares both mode and URI, while the hash uses only the URI.
 */
package com.e1c.core.db;

import com.e1c.base.db.IDbFileConnectionString;
import com.e1c.base.io.AccessMode;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.ConcurrentHashMap;

public class DbFileConnectionString
	implements IDbFileConnectionString {

	protected final URI uri;

	protected final transient AccessMode mode;

	// Shared instances by connection URI.
	protected static final ConcurrentHashMap<URI, DbFileConnectionString> internStrings =
		new ConcurrentHashMap<URI, DbFileConnectionString>();

	// When mode is null, it is taken from the "mode=" query parameter of the URI.
	protected DbFileConnectionString(URI anUri, AccessMode mode) {
		if(anUri == null) {
			throw new NullPointerException();
		}
		uri = anUri;
		this.mode = mode == null ? getAccessMode(anUri) : mode;
	}

	public static DbFileConnectionString of(String path, AccessMode mode) throws URISyntaxException {
		URI fileUri = new File(path).toURI();
		// Only the path of the platform file URI is kept, so the result has scheme "file" and the
		// mode string as its query.
		URI uri = new URI("file", null, fileUri.getPath(), toQueryParam(mode), null);
		// The key includes the query, so the same path opened for Read and for Write gives two
		// separate instances.
		return internStrings.computeIfAbsent(uri, k -> new DbFileConnectionString(k, mode));
	}

	public static String toQueryParam(AccessMode mode) {
		// Switching on a null enum value throws NullPointerException, so of needs a non-null mode.
		switch(mode) {
			case Read:
				return "mode=r";
			case Write:
				return "mode=w";
			case Read_Write:
				return "mode=rw";
			default:
				return "";
		}
	}

	public static AccessMode getAccessMode(URI uri) {
		String query = uri.getQuery();
		String modeParam = "mode=";
		int im = query.indexOf(modeParam);
		if(im < 0) {
			throw new IllegalArgumentException();
		}
		im += modeParam.length();
		// Takes up to two characters after "mode=", up to the next '&'. For example, "mode=rw" gives
		// "rw" and "mode=w&x=1" gives "w".
		int iEnd = query.indexOf('&', im);
		// The value is capped at two characters, so "mode=rwx" yields "rw" and is accepted as
		// Read_Write.
		String value = query.substring(im, Math.min(im + 2, iEnd < 0 ? query.length() : iEnd));
		switch(value) {
			case "r":
				return AccessMode.Read;
			case "w":
				return AccessMode.Write;
			case "rw":
				return AccessMode.Read_Write;
			case "wr":
				return AccessMode.Read_Write;
			default:
				throw new IllegalArgumentException();
		}
	}

	public AccessMode getAccessMode() {
		return mode;
	}

	public String getPath() {
		// Turns the URI path back into an absolute path in platform form.
		File file = new File(uri.getPath());
		return file.getAbsolutePath();
	}

	public URI getUri() {
		return uri;
	}

	@Override
	public String toString() {
		return uri.toString();
	}

	@Override
	public int hashCode() {
		return uri.hashCode();
	}

	public boolean equals(DbFileConnectionString that) {
		if(!mode.equals(that.mode)) {
			return false;
		}
		if(!uri.equals(that.uri)) {
			return false;
		}
		return true;
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		if(obj instanceof DbFileConnectionString) {
			return equals((DbFileConnectionString)obj);
		}
		return false;
	}
}
