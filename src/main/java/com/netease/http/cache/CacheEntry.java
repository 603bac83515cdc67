/*
 * Holds one cached HTTP response: the store file with its body, the header values used for
 * revalidation and expiry (Expires, Last-Modified, ETag, Content-Encoding), the computed expiry
 * time, the bytes written and whether the file sits in the offline store. CacheManager fills it
 * from parsed headers, attaches the file and hands it to the database layer. clearHeaders drops
 * only the string headers and keeps the file, times and counts.
 */
package com.netease.http.cache;

import com.netease.cache2.HttpResponse2;

/**
 * CacheEntry
 *
 */
public class CacheEntry {
	private long bytesWritten;
	private long expireTime;
	/**
	 * Starts at -1 for an unknown length.
	 */
	private long contentLength = -1;	
	
	private String expires;
	private String lastModified;
	private String etag;
	private String contentEncoding;

	private boolean fromOffCache;
	private HttpResponse2 file;

	public long getContentLength() {
		return this.contentLength;
	}
	
	public void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}
	
	public void setFile(HttpResponse2 file) {
		this.file = file;
	}

	public void setContentEncoding(String contentEncoding) {
		this.contentEncoding = contentEncoding;
	}
	
	public void setFromOffCache(boolean fromOffCache) {
		this.fromOffCache = fromOffCache;
	}

	/**
	 * Shallow copy: both entries share the same file object, so release or a delete on one removes
	 * the body the other points at.
	 */
	public CacheEntry clone() {
		CacheEntry copy = new CacheEntry();
		
		copy.bytesWritten = bytesWritten;
		copy.expireTime = expireTime;
		copy.contentLength = contentLength;
		copy.expires = expires;
		copy.file = file;
		copy.lastModified = lastModified;
		copy.etag = etag;
		copy.contentEncoding = contentEncoding;
		copy.fromOffCache = fromOffCache;
		
		return copy;
	}
	public void setBytesWritten(long bytesWritten) {
		this.bytesWritten = bytesWritten;
	}

	public void setEtag(String etag) {
		this.etag = etag;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}
	
	public void setExpires(String expires) {
		this.expires = expires;
	}
	
	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}

	public boolean isFromOffCache() {
		return fromOffCache;
	}

	public long getBytesWritten() {
		return bytesWritten;
	}

	public HttpResponse2 getFile() {
		return file;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public String getExpires() {
		return expires;
	}

	public String getLastModified() {
		return lastModified;
	}

	public String getEtag() {
		return etag;
	}

	public String getContentEncoding() {
		return contentEncoding;
	}

	/**
	 * Deletes the body file and detaches it; reports true in every case, including when no file is
	 * attached.
	 */
	public boolean release() {
		if (file != null) {
			file.delete();
			file = null;
		}
		
		return true;
	}
	
	public void clearHeaders() {
		this.expires = null;
		this.lastModified = null;
		this.etag = null;
		this.contentEncoding = null;
	}
}
