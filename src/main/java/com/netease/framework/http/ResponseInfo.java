/*
 * Holds the outcome of one request from up to three sources: a live HttpResponse, a body object
 * and a cache entry. Status, headers and content are answered from whichever of these is set.
 * Reading content tries the body first, then the live response entity, then the cache file.
 */
package com.netease.framework.http;

import com.netease.cache2.HttpResponse2;
import com.netease.http.cache.CacheEntry;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class ResponseInfo {
	public final static int STATE_NORMAL = 0;
	public final static int STATE_EXPIRED = 1;
	public final static int STATE_INVALID = 2;

	/**
	 * 获取响应状态.
	 * 
	 * @return 响应状态.
	 */
	public int getState() {
		// A body always counts as normal. Without one, a missing entry, a missing last-modified
		// tag or the cached flag means invalid, and a past expire time means expired.
		int state = STATE_NORMAL;
		if (body == null) {
			if (cacheEntry == null || cacheEntry.getLastModified() == null || cached) {
				state = STATE_INVALID;
			} else if (cacheEntry.getExpireTime() < System.currentTimeMillis()) {
				state = STATE_EXPIRED;
			}
		}
		return state;
	}

	HttpResponse response;
	HttpResponse2 body;
	CacheEntry cacheEntry;
	boolean cached;

	public void setCacheEntry(CacheEntry cacheEntry) {
		this.cacheEntry = cacheEntry;
	}

	public void setBody(HttpResponse2 body) {
		this.body = body;
	}

	public void setResponse(HttpResponse response) {
		this.response = response;
	}

	public void setCached(boolean cached) {
		this.cached = cached;
	}

	public CacheEntry getCacheEntry() {
		return cacheEntry;
	}

	public HttpResponse2 getBody() {
		return body;
	}

	public HttpResponse getResponse() {
		return response;
	}

	public int getStatusCode() {
		// Status 200 is reported when there is no live response but a body or cache entry exists,
		// and -1 when none of the three is set.
		int statusCode = HttpStatus.SC_OK;
		if (response != null) {
			statusCode = response.getStatusLine().getStatusCode();
		} else if (body == null && cacheEntry == null) {
			statusCode = -1;
		}
		return statusCode;
	}

	public long getContentLength() {
		long length = -1;
		if (response != null) {
			Header header = response.getFirstHeader("Content-Length");
			if (header != null) {
				// The length is taken only when a Content-Length header exists; otherwise -1 is
				// returned, even if the entity knows its length.
				length = response.getEntity().getContentLength();
			}
		}
		return length;
	}

	public InputStream getContent() {
		if (body != null) {
			try {
				return body.getInputStream();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (response != null) {
			try {
				return response.getEntity().getContent();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (cacheEntry != null && cacheEntry.getFile() != null) {
			try {
				return cacheEntry.getFile().getInputStream();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public String getCacheTag() {
		String tag = null;
		if (cacheEntry != null) {
			tag = cacheEntry.getLastModified();
		}
		return tag;
	}

	public String getContentEncoding() {
		// With a live response, only its header is consulted; the cache entry's encoding is used
		// only when there is no response.
		if (response != null) {
			Header header = response.getFirstHeader("Content-Encoding");
			if (header != null) {
				return header.getValue();
			}
		} else if (cacheEntry != null) {
			return cacheEntry.getContentEncoding();
		}
		return null;
	}

	public String getContentType() {
		if (response != null) {
			Header header = response.getFirstHeader("Content-Type");
			if (header != null) {
				return header.getValue();
			}
		}
		return null;
	}
}
