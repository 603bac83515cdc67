/*
 * Caches HTTP response bodies in three ShardedStore instances (external-storage, internal-storage
 * and an offline store on external storage) and keeps their metadata through HttpCacheDao.
 * initCaches must run first; most entry points do nothing while cacheInstances is empty. Writes go
 * through openForWrite, which picks a store, attaches a file and registers new files in
 * writingEntries; copyStream then streams the body in and the writer unmarks the file in a finally
 * block. Reads come either from database rows (getCachedEntry) or straight from the stores
 * (findEntry), which skips files still being written. All state is static and shared by every
 * caller.
 */
package com.netease.http.cache;

import android.os.Environment;
import android.text.TextUtils;

import com.netease.cache.PrisConfig;
import com.netease.cache2.HttpResponse2;
import com.netease.cache2.ShardedStore;
import com.netease.cache2.StoreException;
import com.netease.cache2.TrimProgress;
import com.netease.framework.HttpManager;
import com.netease.framework.http.HttpRequest;
import com.netease.framework.http.ResponseInfo;
import com.netease.logging.Logger;
import com.netease.pris.storage.HttpCacheDao;
import com.netease.pris.util.Codec;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.Utils;
import com.netease.pris.transaction.RequestManager;
import com.netease.transport.HttpTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;

/**
 * CacheManager
 *
 */
public final class CacheManager {
	private static final String TAG = "CacheManagerEx";


	private static final String CACHE_DIR_NAME = "cache/";
	private static final String OFF_CACHE_DIR_NAME = "offcache/";
	private static final String FONTS_DIR_NAME = "fonts/";
	private static final String TEMPLATE_DIR_NAME = ".template/";
	private static final String BOOK_DIR_NAME = "book/";
	private static final String FAV_CACHE_DIR_NAME = "favcache/";
	
	/**
	 * Below 10 MB free, openForWrite may trim the active store; below MIN_SPACE_LIMIT (3 MB) it
	 * refuses to write.
	 */
	private static final int MIN_FREE_SPACE = 10 * 1024 * 1024;
	private static final int MIN_SPACE_LIMIT = 3 * 1024 * 1024;
	private static final int BUFFER_SIZE = 4 * 1024;
	
	private static final String NO_STORE = "no-store";
	
	private static final String NO_CACHE = "no-cache";
	private static final String MAX_AGE = "max-age";
	private static final String HEADER_CONTENT_ENCODING = "content-encoding";
	private static final String HEADER_EXPIRES = "expires";
	private static final String HEADER_CACHE_CONTROL = "cache-control";
	private static final String HEADER_LAST_MODIFIED = "last-modified";
	private static final String HEADER_ETAG = "etag";
	
	/**
	 * Null until initCaches creates them.
	 */
	private static ShardedStore internalCache;
	private static ShardedStore sdCache;
	private static ShardedStore offCache;
	
	/**
	 * Both roots end with '/', so directory names are appended directly; store roots built from
	 * them are also the keys of cacheInstances.
	 */
	private static final String SD_ROOT_DIR = Environment.getExternalStorageDirectory().toString() + "/" + PrisConfig.APP_NAME + "/";
	private static final String DATA_ROOT_DIR = Environment.getDataDirectory() + "/data/" + PrisConfig.PACKAGE_NAME + "/";
	private static final boolean DEBUG = false;
	/**
	 * Built lazily by getDateFormat and shared by parsing and formatting.
	 */
	private static java.text.SimpleDateFormat dateFormat = null;

	/**
	 * Maps each store root (ending in '/') to its ShardedStore; it is non-empty only after
	 * initCaches, and that emptiness is what most methods test before touching the stores.
	 */
	private static HashMap cacheInstances = new HashMap();

	/**
	 * Files created by openForWrite whose body is not finished; findValidEntry will not return
	 * them, and writers remove them through unmarkWriting.
	 */
	private static HashSet writingEntries = new HashSet();
	
	/**
	 * readData data from a connection and write it to an OutputStream
	 * 
	 * @param is
	 *            the InputStream for the connection
	 * @param os
	 *            the OutputStream to write to
	 * @return the number of bytes written
	 * @throws IOException
	 *             if any read operation fails
	 */
	private static int copyStream(InputStream is, OutputStream os, int contentLength, HttpTask httpTask, HttpRequest request)
			throws IOException {
		int readNum = 0;
		byte buf[] = null;
		long lastTime = 0;
		
		int bufLen = 0;
		int dataLen = 0;
		
		// Known length: each read is capped by the free buffer space and the bytes still expected,
		// and the buffer is written only when full. E.g. contentLength 10000 with full reads: two
		// 4096-byte writes, then 1808 bytes stay buffered until after the loop.
		if (contentLength > 0) {
			buf = new byte[BUFFER_SIZE];
			
			while (dataLen < contentLength && !httpTask.isClosed()) {
				checkCancelled(request);
				int num = is.read(buf, bufLen, Math.min(buf.length - bufLen, contentLength - dataLen));
				bufLen += num;
				if (num == -1) {
					throw new IOException(
							"http readData from stream num mismatch");
				}
				if (bufLen == BUFFER_SIZE) {
					os.write(buf, 0, BUFFER_SIZE);
					dataLen += num;
					bufLen = 0;
				} else {
					dataLen += num;
				}
			}
		} else {
			// Unknown length: read until end of stream, or until reads keep returning zero for
			// more than 5000 ms after the last data arrived.
			buf = new byte[BUFFER_SIZE];
			lastTime = System.currentTimeMillis();
			
			while(!httpTask.isClosed()) {
				checkCancelled(request);
				readNum = is.read(buf, bufLen, buf.length - bufLen);
				long curTime = System.currentTimeMillis();
				if (readNum < 0) {
					break;
				} else if (readNum == 0) {
					if (curTime - lastTime > 5000) {
						break;
					} 
				} else {
					lastTime = curTime;
					dataLen += readNum;
					bufLen += readNum;
					if (bufLen == BUFFER_SIZE) {
						os.write(buf, 0, BUFFER_SIZE);
						bufLen = 0;
					}
				}
			}
			
			if (bufLen > 0) {
				os.write(buf, 0, bufLen);
				bufLen = 0;
			}
		}
		
		// Closing the task mid-transfer ends either loop and becomes an IOException, which callers
		// treat as a failed write.
		if (httpTask.isClosed()) {
			throw new IOException("http closed");
		}

		// with a known length the rest of the buffer is written after the close check
		if (bufLen > 0) {
			os.write(buf, 0, bufLen);
		}

		return dataLen;
	}
	
	/**
	 * expireTime starts at -1, meaning no expiry information; a short Expires value such as "0"
	 * gives 0, a longer one is parsed as an HTTP date and a parse failure keeps -1. Returns null
	 * when Cache-Control contains no-store, which callers take as "do not cache".
	 */
	private static CacheEntry parseHeaders(String expires, String lastModified, String etag, String cacheControl) {
		CacheEntry entry = new CacheEntry();

		entry.setExpireTime(-1);
		entry.setExpires(expires);
		if (lastModified != null) {
			entry.setLastModified(lastModified);
		}
		if (etag != null) {
			entry.setEtag(etag);
		}

		if (expires != null) {
			if (expires.length() <= 2) {
				entry.setExpireTime(0);
			} else {
				try {
					entry.setExpireTime(getDateFormat().parse(expires).getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		// cache-control takes precedence over expires
		if (cacheControl != null) {
			// Directives are split on spaces, commas and semicolons and applied left to right, so
			// a later directive overrides an earlier expiry.
			String controls[] = cacheControl.toLowerCase().split("[ ,;]");
			for (int i = 0; i < controls.length; i++) {
				if (NO_STORE.equals(controls[i])) {
					return null;
				} else if (NO_CACHE.equals(controls[i])) {
					entry.setExpireTime(0);
				} else if (controls[i].startsWith(MAX_AGE)) {
					int index = controls[i].indexOf('=');
					if (index < 0) {
						index = controls[i].indexOf(':');
					}
					if (index > 0) {
						String time = controls[i].substring(index + 1);
						try {
							long seconds = Long.parseLong(time);
							if (seconds >= 0) {
								entry.setExpireTime(System.currentTimeMillis() + seconds * 1000);
							}
						} catch (NumberFormatException e) {
							if ("1d".equals(time)) {
								entry.setExpireTime(System.currentTimeMillis() + 24 * 60 * 60 * 1000);
							} else {
								entry.setExpireTime(0);
							}
						}
					}
				}
			}
		}
		return entry;
	}
	
	/**
	 * Stores a fresh response body under the request signature and returns its CacheEntry with the
	 * file committed, or null when there is no response or key, the response is no-store, no store
	 * file can be had, there is no body stream or the copy fails with an IOException. On those
	 * null paths after header parsing, the file and database row go through deleteEntry. The row
	 * is not written here; updateEntry does that through saveEntry.
	 */
	public static CacheEntry cacheResponse(HttpRequest request, HttpResponse response, InputStream is,
			int contentLength, HttpTask httpTask) {
		try {
			CacheEntry entry = null;
			
			String key = request.getSignature();
			
			if (response == null || key == null) {
				return entry;
			}

			String contentEncoding = null;
			if (response.getFirstHeader(HEADER_CONTENT_ENCODING) == null) {
				contentEncoding = null;
			} else {
				contentEncoding = response.getFirstHeader(HEADER_CONTENT_ENCODING).getValue();
			}

			// Its expireTime stays at the field default of 0.
			if (request.isRetryable()) {
				//whatever, retry should not be saved in database
				entry = new CacheEntry();
			} else {
				String expires = response.getFirstHeader(HEADER_EXPIRES) == null ? null : response.getFirstHeader(HEADER_EXPIRES).getValue();
				String lastModified = response.getFirstHeader(HEADER_LAST_MODIFIED) == null ? null : response.getFirstHeader(HEADER_LAST_MODIFIED).getValue();
				String etag = response.getFirstHeader(HEADER_ETAG) == null ? null : response.getFirstHeader(HEADER_ETAG).getValue();
				String cacheControl = response.getFirstHeader(HEADER_CACHE_CONTROL) == null ? null : response.getFirstHeader(HEADER_CACHE_CONTROL).getValue();

				entry = parseHeaders(expires, lastModified, etag, cacheControl);
			}

			if (entry == null) {
				return entry;
			}

			// CacheFullException or StoreException from here, a CacheFullException from the space
			// check, and the cancellation from copyStream are not IOExceptions, so they leave
			// through the outer rethrow without reaching deleteEntry.
			openForWrite(key, entry, request.isOfflineCache());
			HttpResponse2 file = entry.getFile();
			if (file == null) {
				deleteEntry(entry);
				return null;
			}
			entry.setContentEncoding(contentEncoding);
			
			if (is != null) {
				boolean success = false;
				OutputStream out = null;
				
				try {
					if (hasSpace(contentLength)) {
						out = file.openOutputStream();									
					} else {
						throw new CacheFullException();
					}
					// The body is gzip-compressed on the way in when the request asks for gzip and
					// the server did not already send it gzip-encoded.
					if (request.isGzip() && !"gzip".equalsIgnoreCase(contentEncoding)) {
						out = new GZIPOutputStream(out);
					}
					if (out != null) {
						entry.setBytesWritten(copyStream(is, out, contentLength, httpTask, request));
					}
					file.commit();
					success = true;
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
						}
					}

					// Unmarked whatever the outcome, so findValidEntry can return the file again.
					unmarkWriting(file);
				}
				
				if (success) {
					return entry;
				}
			} else {
				// With no body stream nothing is written and the entry falls through to
				// deleteEntry.
				unmarkWriting(file);
			}

			deleteEntry(entry);
			return null;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Looks up the database row for key and returns its CacheEntry with the file attached, or
	 * null. Rows recording zero bytes, or whose file no longer exists, are deleted together with
	 * their file. With tryOffCache, an entry not yet in the offline store is copied there and the
	 * row updated to point at the copy; if the copy fails the original file is kept.
	 */
	public static CacheEntry getCachedEntry(String url, String key, boolean tryOffCache) {
		CacheEntry entry = null;
		
		if (key != null) {
			if (!cacheInstances.isEmpty()) {
				entry = HttpCacheDao.getEntry(RequestManager.getInstance().getContext(), null, key);//from database
				if (entry != null) {
					if (entry.getBytesWritten() == 0) {
						deleteEntry(entry);
						entry = null;
					} else {
						HttpResponse2 file = entry.getFile();
						if (file != null && file.exists()) {
							HttpResponse2 offFile = null;
							if (tryOffCache && !entry.isFromOffCache() && (offFile = offCache.openEntry(key)) != null) {
								if (file.copyTo(offFile)) {
									entry.setFile(offFile);
									entry.setFromOffCache(true);
									try {
										HttpCacheDao.updateEntry(RequestManager.getInstance().getContext(), key, entry);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
							
							HttpManager.getInstance().request(key, entry);
						} else {
							deleteEntry(entry);
							entry = null;
						}
					}
				}
			}
		}
		
		return entry;
	}
	
	/**
	 * Opens key in the given store and yields the file only when it already exists on disk;
	 * otherwise null.
	 */
	private static HttpResponse2 findValidEntry(ShardedStore ds, String key) {
		HttpResponse2 file = ds.openEntry(key);
		HttpResponse2 toReturn = null;
		
		if (file != null && file.exists() && !writingEntries.contains(file)) {//当前正在写的不返回
			HttpManager.getInstance().request(key, file);
			toReturn = file;
		}
				
		return toReturn;
	}
	
	/**
	 * Search order: with tryOffCache and external storage, the offline store then the SD store,
	 * copying an SD hit into the offline store and returning the copy when that succeeds; without
	 * tryOffCache, the SD store then the offline store; without external storage, only the
	 * internal store. Returns null before initCaches.
	 */
	public static HttpResponse2 findEntry(String key, boolean tryOffCache) {
		HttpResponse2 file = null;
		
		if (!cacheInstances.isEmpty()) {			
			boolean sdAvailable = Utils.isExternalStorageAvailable();
			
			if (tryOffCache && sdAvailable) {
				file = findValidEntry(offCache, key);
				if (file == null) {
					file = findValidEntry(sdCache, key);
					if (file != null) {
						HttpResponse2 offFile = offCache.openEntry(key);
						if (offFile != null && file.copyTo(offFile)) {
							file = offFile;
						}
					} 
				}
			} else {
				if (sdAvailable) {
					file = findValidEntry(sdCache, key);
					if (file == null) {
						file = findValidEntry(offCache, key);
					}
				} else {
					file = findValidEntry(internalCache, key);
				}
			}
		}
		
		return file;
	}
	
	/**
	 * Used for free-space checks and as the base of the fonts, template, book and favourites
	 * directories.
	 */
	public static String getCacheRoot() {
		if (Utils.isExternalStorageAvailable()) {
			return SD_ROOT_DIR;
		} else {
			return DATA_ROOT_DIR;
		}
	}

	/**
	 * Called before every read in copyStream; a finished request aborts the copy with an unchecked
	 * exception, not an IOException.
	 */
	private static void checkCancelled(HttpRequest request) {
		if (request.isDone()) {
			throw new IllegalArgumentException("cancel");
		}
	}
	
	/**
	 * Without a cached entry, the body goes through cacheResponse and, unless the request is
	 * retryable, saveEntry records it. With one, each non-empty new header overwrites the cached
	 * value, while no-store deletes the entry instead. Then either the body is rewritten into a
	 * store file and the row inserted under an empty account, or, when isUpdateCache is false,
	 * only the row is re-inserted under the current account.
	 */
	public static void updateEntry(HttpRequest request, ResponseInfo saveInfo, InputStream is, 
			int serverChunkSize, boolean isUpdateCache, HttpTask httpTask) {
		try {
			if (!cacheInstances.isEmpty()) {
				HttpResponse response = saveInfo.getResponse();
				CacheEntry cachedEntry = saveInfo.getCacheEntry();
				String key = request.getSignature();
				
				if (response == null || key == null) {
					return;
				}
				if (cachedEntry == null) {
					CacheEntry newEntry = cacheResponse(request, response, is, 
							serverChunkSize, httpTask);
					if (!request.isRetryable()) {
						saveEntry(key, newEntry);
					}
				} else {
					String expires = response.getFirstHeader(HEADER_EXPIRES) == null ? null : response.getFirstHeader(HEADER_EXPIRES).getValue();
					String lastModified = response.getFirstHeader(HEADER_LAST_MODIFIED) == null ? null : response.getFirstHeader(HEADER_LAST_MODIFIED).getValue();
					String etag = response.getFirstHeader(HEADER_ETAG) == null ? null : response.getFirstHeader(HEADER_ETAG).getValue();
					String cacheControl = response.getFirstHeader(HEADER_CACHE_CONTROL) == null ? null : response.getFirstHeader(HEADER_CACHE_CONTROL).getValue();
					String contenteEncoding = response.getFirstHeader(HEADER_CONTENT_ENCODING) == null ? null : response.getFirstHeader(HEADER_CONTENT_ENCODING).getValue();
					
					CacheEntry entry = parseHeaders(expires, lastModified, etag, cacheControl);
					if (entry == null) {
						deleteEntry(cachedEntry);
						return;
					}

					if (!TextUtils.isEmpty(etag)) {
						cachedEntry.setEtag(entry.getEtag());
					}
					// Expiry is replaced when either Cache-Control or Expires arrived, since
					// parseHeaders derives it from both.
					if (!TextUtils.isEmpty(cacheControl) || !TextUtils.isEmpty(expires)) {
						cachedEntry.setExpireTime(entry.getExpireTime());
					}
					if (!TextUtils.isEmpty(expires)) {
						cachedEntry.setExpires(entry.getExpires());
					}
					if (!TextUtils.isEmpty(lastModified)) {
						cachedEntry.setLastModified(entry.getLastModified());
					}
					// Only the temporary entry is cleared; cachedEntry keeps the merged headers
					// for the insert below.
					entry.clearHeaders();
					
					if (isUpdateCache) {
						cachedEntry.setContentEncoding(contenteEncoding);
									
						HttpResponse2 file = cachedEntry.getFile();
						OutputStream out = null;
						boolean success = false;
						try {
							// Picks the store again from the entry's offline flag and current
							// external-storage availability; an existing file is reused without
							// being marked, a missing one is created and marked.
							openForWrite(key, cachedEntry, cachedEntry.isFromOffCache());				
							file = cachedEntry.getFile();
							if (file != null) {
								out = file.openOutputStream();
							}
							if (out != null) {
								if (hasSpace(serverChunkSize)) {
									if (request.isGzip() && !"gzip".equalsIgnoreCase(contenteEncoding)) {
										out = new GZIPOutputStream(out);
									}
									if (out != null) {
										int bytesWritten = copyStream(is, out, serverChunkSize, httpTask, request);
										file.commit();
										cachedEntry.setBytesWritten(bytesWritten);
										HttpCacheDao.insertEntry(RequestManager.getInstance().getContext(), "", key, cachedEntry);
										success = true;
									}
								} else {
									throw new CacheFullException();
								}
							}
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if (out != null) {
								try {
									out.close();
								} catch (IOException e) {
								}
							}
							
							unmarkWriting(file);
						}
						
						// An IOException, including one from a closed task, leaves success false
						// and removes the file and row.
						if (!success) {
							deleteEntry(cachedEntry);
						}
					} else {
						HttpCacheDao.insertEntry(RequestManager.getInstance().getContext(), RequestManager.getInstance().getUserAccountOrDefault(), key, cachedEntry);
					}
				}
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}
	
	/**
	 * Removes the store file and the database row for the current account, then clears the header
	 * fields; the object itself stays usable. Null is ignored.
	 */
	public static void deleteEntry(CacheEntry cachedEntry) {
		if (cachedEntry != null) {
			if (cachedEntry.getFile() != null) {
				cachedEntry.getFile().delete();
			}
			HttpCacheDao.deleteEntry(RequestManager.getInstance().getContext(), RequestManager.getInstance().getUserAccountOrDefault(), cachedEntry);
			cachedEntry.clearHeaders();
		}
	}
	
	private static void markWriting(HttpResponse2 file) {
		writingEntries.add(file);
	}
	
	/**
	 * Records newEntry under an empty account, taking bytesWritten from the file's real length. A
	 * zero-length file is deleted first and the row is still inserted with 0 bytes, which
	 * getCachedEntry later deletes as stale. Headers are cleared after the insert.
	 */
	public static void saveEntry(String key, CacheEntry newEntry) {
		
		if (!cacheInstances.isEmpty() && newEntry != null && key != null) {
			HttpResponse2 file = newEntry.getFile();
			if (file != null) {
				newEntry.setBytesWritten(file.length());
				if (newEntry.getBytesWritten() == 0) {
					if (!newEntry.release()) {
						Logger.e(TAG, newEntry.getFile() + " delete failed.");
					}
				}

				HttpCacheDao.insertEntry(RequestManager.getInstance().getContext(), "", key, newEntry);
				
				newEntry.clearHeaders();
			}
		}
	}

	/**
	 * Under 3 MB free it throws CacheFullException; under 10 MB it also starts a TrimProgress scan
	 * of the active store when that store holds over 150 MB. With external storage the store is
	 * offCache or sdCache by isFromOffCache; without it, internalCache, and an offline request
	 * throws StoreException. Only a newly created file is added to writingEntries.
	 */
	private static void openForWrite(String signiture, CacheEntry cachedEntry, boolean isFromOffCache)
			throws CacheFullException, StoreException {
		boolean miniSpace = false;
		long freeSpace = PhoneUtil.getAvailableBytes(CacheManager.getCacheRoot());
		
		if (freeSpace < MIN_FREE_SPACE) {
			miniSpace = true;
			if (freeSpace < MIN_SPACE_LIMIT) {
				throw new CacheFullException();
			} 
		}
		
		if (miniSpace) {
			ShardedStore cache = getActiveCache();
			long cacheSize = cache.getSize();
			if (cacheSize > 150 * 1024 * 1024) {
				// The age argument is 1000*60*60*24*3/2 = 129,600,000 ms, one and a half days.
				cache.startScan(new TrimProgress(), 1 * 1000 * 60 * 60 * 24 * 3/2,
						false);
			}
		}
		
		ShardedStore cache;
		if (Utils.isExternalStorageAvailable()) {
			if (isFromOffCache) {
				cache = offCache;
			} else {
				cache = sdCache;
			}
		} else {
			if (isFromOffCache) {
				throw new StoreException(true);
			}
			cache = internalCache;
		}
		
		HttpResponse2 file = cache.openEntry(signiture);
		if (!file.exists()) {//not done yet
			file.create();
			markWriting(file);			
		}
		cachedEntry.setFile(file);			
		cachedEntry.setFromOffCache(isFromOffCache);
	}
	
	public static boolean hasSpace(long neededBytes) {
		return PhoneUtil.hasEnoughSpace(getCacheRoot(), neededBytes);
	}
	
	public static CacheEntry getEntryWithOffline(String key, boolean tryOffCache) {
		return getCachedEntry(null, key, tryOffCache);
	}
	
	/**
	 * cacheRoot must equal a key of cacheInstances exactly, trailing '/' included; unknown roots
	 * are ignored.
	 */
	public static void resumeCache(String cacheRoot) {
		ShardedStore cacheInstance = (ShardedStore)cacheInstances.get(cacheRoot);
		if (cacheInstance != null) {
			cacheInstance.resume();
		}
	}

	private static String formatDate(long date) {
		Date time = new Date(date);
		return getDateFormat().format(time);
	}
	
	private static void unmarkWriting(HttpResponse2 file) {
		writingEntries.remove(file);
	}
	
	/**
	 * Same lookup rule as resumeCache.
	 */
	public static void pauseCache(String cacheRoot) {
		ShardedStore cacheInstance = (ShardedStore)cacheInstances.get(cacheRoot);
		if (cacheInstance != null) {
			cacheInstance.stop();
		}
	}
	
	public static ShardedStore getOffCache() {
		return offCache;
	}
	/**
	 * Maps a file path back to a store entry: the parent directory is the store root unless its
	 * name has two characters, in which case one more level is stripped. E.g. a path ending in
	 * cache/ab/name gives the root ".../cache/", matched against cacheInstances after a '/' is
	 * added, and "name" becomes the key. Returns null for a null path or an unknown root.
	 */
	public static HttpResponse2 getEntryByPath(String path) {
		HttpResponse2 entry = null;
		if (null != path) {
			File tmpFile = new File(path);
			File parentFile = tmpFile.getParentFile();
			if (parentFile.getName().length() == 2) {
				parentFile = parentFile.getParentFile();
			}
			String cacheRoot = parentFile.getPath();
			if (!cacheRoot.endsWith("/")) {
				cacheRoot += "/";
			}
			ShardedStore cacheInstance = (ShardedStore)cacheInstances.get(cacheRoot);
			if (null != cacheInstance) {
				entry = cacheInstance.openEntry(tmpFile.getName());
			}
		}
		return entry;
	}
	
	public static CacheEntry getEntry(String key) {
		return getEntryWithOffline(key, false);
	}
	
	/**
	 * Creates or reuses a file in the active store keyed by the MD5 of url, recreating an existing
	 * empty file. Unlike openForWrite it neither checks free space nor marks the file, and returns
	 * a header-less entry, or null when url is null or the store throws.
	 */
	public static CacheEntry openEntry(String url) {
		CacheEntry entry = null;
		
		if (url != null) {
			ShardedStore cache = getActiveCache();

			url = Codec.md5(url);
			try {
				HttpResponse2 file = cache.openEntry(url);
				if (file.exists()) {
					if (file.length() <= 0) {
						file.delete();
						file.create();
					}
				} else {
					file.create();
				}
				entry = new CacheEntry();
				entry.setFile(file);
			} catch (Exception e) {
				e.printStackTrace();
				entry = null;
			}
		}
		return entry;
	}
	
	/**
	 * Always on internal storage, unlike the getters below, which follow getCacheRoot.
	 */
	public static String getDataCacheDir() {
		return DATA_ROOT_DIR + CACHE_DIR_NAME;
	}
	
	public static String getOffCacheDir() {
		return DATA_ROOT_DIR + OFF_CACHE_DIR_NAME;
	}

	public static String getFontsDir() {
		return getCacheRoot() + FONTS_DIR_NAME;
	}

	public static String getTemplateDir() {
		return getCacheRoot() + TEMPLATE_DIR_NAME;		
	}
	
	public static String getBookDir() {
		return getCacheRoot() + BOOK_DIR_NAME;
	}
	
	public static String getFavCacheDir() {
		return getCacheRoot() + FAV_CACHE_DIR_NAME;
	}
	
	/**
	 * Adds a per-account subdirectory named by RequestManager's encoded account.
	 */
	public static String getUserBookDir() {
		return getBookDir() + RequestManager.getInstance().getEncodedAccount() + "/";
	}
	
	/**
	 * Creates the SD, internal and offline stores and registers each under its root; the first two
	 * get 300 MB and 3 days, the offline one 1 GB and 5 days. The offline store lives under the SD
	 * root. A second call does nothing.
	 */
	public static void initCaches() {
		if (cacheInstances.isEmpty()) {
			String cacheRoot = SD_ROOT_DIR + CACHE_DIR_NAME;
			sdCache = new ShardedStore(cacheRoot, PrisConfig.CACHE_MAX_SIZE, PrisConfig.CACHE_MAX_AGE, true);
			cacheInstances.put(cacheRoot, sdCache);
			
			cacheRoot = DATA_ROOT_DIR + CACHE_DIR_NAME;
			internalCache = new ShardedStore(cacheRoot, PrisConfig.CACHE_MAX_SIZE, PrisConfig.CACHE_MAX_AGE, true);
			cacheInstances.put(cacheRoot, internalCache);
			
			cacheRoot = SD_ROOT_DIR + OFF_CACHE_DIR_NAME;
			offCache = new ShardedStore(cacheRoot, PrisConfig.OFF_CACHE_MAX_SIZE, PrisConfig.OFF_CACHE_MAX_AGE, false);
			cacheInstances.put(cacheRoot, offCache);
		}
	}
		
	/**
	 * Asks every registered store to schedule a save; before initCaches the map is empty and
	 * nothing happens.
	 */
	public static void flushCaches() {
		for (ShardedStore cache : (Collection<ShardedStore>) cacheInstances.values()) {
			cache.scheduleSaveAll();
		}
	}
	
	/**
	 * Uses the same 3 MB threshold below which openForWrite throws CacheFullException.
	 */
	public static boolean hasMinFreeSpace() {
		return PhoneUtil.hasEnoughSpace(getCacheRoot(), MIN_SPACE_LIMIT);
	}
	
	/**
	 * English day and month names keep HTTP date parsing independent of the device locale.
	 */
	private static DateFormat getDateFormat() {
		if (dateFormat == null) {
			DateFormatSymbols symbols = new DateFormatSymbols(Locale.ENGLISH);
			dateFormat = new java.text.SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z");
			dateFormat.setDateFormatSymbols(symbols);
		}
		return dateFormat;
	}
	public static ShardedStore getActiveCache() {
		return Utils.isExternalStorageAvailable() ? sdCache : internalCache;
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original Throwable is thrown unchanged; callers write
		// "throw rethrow(t)" so the compiler knows the method does not return.
		throw (T) thrown;
	}
}
