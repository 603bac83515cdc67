/*
 * Loads bitmaps for callers through a process-wide singleton. loadImageFull first checks an
 * in-memory SoftCache keyed by the hash of the size-tagged url. On a hit the callback runs at once
 * on the caller's thread; otherwise an ImageTask is submitted to the TaskManager and the callback
 * is stored under its task id. When the task reports back through onSuccess or onFailure, the
 * callback is removed and the outcome is posted to the handler, whose looper thread runs
 * deliverResult or deliverError. pendingCallbacks links submission and completion and is always
 * accessed under its own lock.
 */
package com.netease.imageloader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.netease.cache.SoftCache;
import com.netease.cache2.HttpResponse2;
import com.netease.framework.http.HttpDataChannel;
import com.netease.framework.http.HttpEngine;
import com.netease.framework.task.PendingTask;
import com.netease.framework.task.TaskListener;
import com.netease.framework.task.TaskManager;
import com.netease.http.cache.CacheManager;
import com.netease.pris.transaction.CachedImage;
import com.netease.pris.transaction.ImageTask;
import com.netease.pris.transaction.ScrollPositionTransaction;
import com.netease.pris.util.Codec;

import java.util.HashMap;

public class ImageLoader implements TaskListener {

	private static final int MSG_CALLBACK = 1;
	private static final int MSG_RESULT = 2;
	/**
	 * Bound to the constructing thread's looper, or to the main looper when that thread has none;
	 * every result from a task is delivered through it.
	 */
	Handler handler;
	private TaskManager loader;
	private HttpEngine taskQueue;

	/**
	 * Bitmaps keyed by the Integer hash of a url; entries are written only from deliverResult.
	 */
	private SoftCache memoryCache = new SoftCache();
	final static String TAG = "ImageManager";

	public static final int NO_CACHE = 0;
	public static final int MEMORY_CACHE = 1;
	public static final int DISK_CACHE = 2;


	/**
	 * Maps task id to the ImageCallback waiting for that task's result; guarded by its own
	 * monitor.
	 */
	private HashMap pendingCallbacks = new HashMap();

	private static ImageLoader instance;

	private ImageLoader() {
		if (Looper.myLooper() == null) {

			// If the current thread doesn't have a looper, we should
			// use Looper.getMainLooper() to make sure the callback runs
			// on UI thread. This case can happen when the ImageLoader
			// instance is returned by a background thread

			handler = new ImageMessageHandler(this, Looper.getMainLooper());
		} else {

			// We use the current thread's looper to send out callback messages.
			// This is to support the case that ImageLoader API is called from
			// UI; the UI thread can still handle callback on itself.

			handler = new ImageMessageHandler(this, Looper.myLooper());
		}

		loader = new TaskManager();

		taskQueue = new HttpEngine();

		HttpDataChannel dataChannel = new HttpDataChannel(loader, taskQueue);

		// The data channel becomes the TaskManager's listener, which links it with the HttpEngine.
		loader.setListener(dataChannel);
	}

	/**
	 * Synchronized so that concurrent first calls create a single instance; release clears it, so
	 * the next call builds a fresh loader.
	 */
	public synchronized static ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/**
	 * Appends size parameters only when both are positive: ("a.jpg", 100, 80) becomes
	 * "a.jpg%local&w=100&h=80", while -1 or 0 for either leaves the url as it is. Null or empty
	 * input is returned unchanged.
	 */
	public static String buildLocalUrl(String url, int width, int height) {
		if (TextUtils.isEmpty(url)) {
			return url;
		}

		if (width > 0 && height > 0) {
			String urlPara = "";
			if (width > 0 && height > 0) {
				urlPara += "&w=" + width;
				urlPara += "&h=" + height;
			}

			if (urlPara.length() > 0) {
				url += "%local" + urlPara;
			}
		}
		return url;
	}

	/**
	 * Runs on the handler's thread with the PendingRequest posted by onSuccess; taskId is not
	 * used. The key handed to the callback is the decimal hash of the url the task reports.
	 */
	void deliverResult(int taskId, Object result) {
		if (result == null) {
			return;
		}
		PendingRequest pending = (PendingRequest) result;
		CachedImage request = pending.request;
		String url = request.url;
		Bitmap bitmap = request.bitmap;
		ImageCallback callback = pending.callback;

		String hashCode = String.valueOf(cacheKey(url));

		if (bitmap == null) {
			callback.onImageLoaded(hashCode, bitmap);
		} else {
			// request.state is the value onSuccess received as memCacheSize. MEMORY_CACHE results
			// get rounded corners, leaving the downloaded bitmap unrecycled, and the rounded copy
			// is cached, or null is delivered if rounding fails. DISK_CACHE results are cached as
			// they are, NO_CACHE results are only delivered, and any other state reaches no
			// callback.
			switch (request.state) {
			case ImageLoader.NO_CACHE:
				callback.onImageLoaded(hashCode, bitmap);
				break;
			case ImageLoader.MEMORY_CACHE:
				bitmap = BitmapUtils.toRoundedBitmapSafe(bitmap);
				cacheBitmap(url, bitmap, ImageLoader.MEMORY_CACHE);
				callback.onImageLoaded(hashCode, bitmap);
				break;
			case ImageLoader.DISK_CACHE:
				cacheBitmap(url, bitmap, ImageLoader.DISK_CACHE);
				callback.onImageLoaded(hashCode, bitmap);
				break;
			}

		}
	}

	/**
	 * DISK_CACHE and MEMORY_CACHE both land in the same memory cache; null bitmaps and NO_CACHE
	 * are skipped.
	 */
	private void cacheBitmap(String url, Bitmap bitmap, int cacheType) {
		if (bitmap != null
				&& (cacheType == ImageLoader.DISK_CACHE || cacheType == ImageLoader.MEMORY_CACHE)) {
			memoryCache.put(Integer.valueOf(url.hashCode()), bitmap);
		}
	}

	/**
	 * A null url maps to 0.
	 */
	private int cacheKey(String url) {
		return (null == url) ? 0 : url.hashCode();
	}

	/**
	 * Reports a failure as a null bitmap under the string form of the url hash.
	 */
	void deliverError(int urlHash, ImageCallback callback) {
		// urlHash is the hash code of the failing url string posted by onFailure.
		String hashcode = String.valueOf(urlHash);
		if (callback == null) {
			return;
		}

		callback.onImageLoaded(hashcode, null);
	}

	/**
	 * Returns the file path of the disk cache entry for the size-tagged url, looked up by its MD5.
	 * Returns null when the url is empty or nothing is stored.
	 */
	public static String resolveImageUrl(String requestUrl, int width,
			int height) {
		if (!TextUtils.isEmpty(requestUrl)) {
			requestUrl = buildLocalUrl(requestUrl, width, height);
			HttpResponse2 response = CacheManager.findEntry(Codec
					.md5(requestUrl), false);
			if (response != null) {
				return response.getPath();
			}
		}
		return null;
	}

	/**
	 * arg1 carries the url hash and obj the callback, which is the layout deliverError reads.
	 */
	private void postError(int hashCode, ImageCallback callback) {
		handler.obtainMessage(MSG_CALLBACK, hashCode, 0, callback)
				.sendToTarget();
	}

	/**
	 * taskId and state travel in arg1 and arg2, and the PendingRequest in obj.
	 */
	private void postResult(int taskId, int state, Object result) {
		handler.obtainMessage(MSG_RESULT, taskId, state, result).sendToTarget();
	}

	// 下载图片
	public int downloadImage(String url, int width, int height, int priority,
			int scheduleID, TaskListener taskListener) {
		// The outcome goes only to the given TaskListener; no ImageCallback is registered and
		// nothing is cached here. Returns -1 for a null url, otherwise the task id.
		if (url == null) {
			return -1;
		}

		PendingTask imageTask = ImageTask.scaledImage(url, false, false,
				0, width, height);
		imageTask.setPriority(priority);
		imageTask.setGroup(scheduleID);

		if (taskListener != null) {
			imageTask.setListener(taskListener);
		}
		loader.submit(imageTask);
		return imageTask.getId();
	}

	public int loadImageWithFlags(StringBuilder cacheKey, int fromCache,
			String url, ImageCallback callback, int width, int height,
			int priority, int groupID) {
		return loadImageFull(cacheKey, fromCache, url, callback, width, height,
				priority, groupID, true);
	}

	/**
	 * mode and requiredScore are passed on in the width and height positions, and the group is 0.
	 */
	public int loadImageWithMode(StringBuilder cacheKey, int fromCache,
			String url, ImageCallback callback, int mode, int requiredScore,
			int priority) {
		return loadImageWithFlags(cacheKey, fromCache, url, callback, mode,
				requiredScore, priority, 0);
	}

	/**
	 * Width and height of -1 stop buildLocalUrl from tagging the url, so the cache key is the hash
	 * of the plain url.
	 */
	public int loadImage(StringBuilder cacheKey, int fromCache, String url,
			ImageCallback callback, int priority, int groupID) {
		return loadImageWithFlags(cacheKey, fromCache, url, callback, -1, -1,
				priority, groupID);
	}

	/**
	 * Returns -1 when nothing is submitted (null callback, empty url or cache hit) and otherwise
	 * the new task id.
	 */
	public int loadImageFull(StringBuilder retuenCacheKeyForMemoryCache,
			int fromCache, String url, ImageCallback callback, int width,
			int height, int priority, int groupID, boolean addToMemoryCache) {

		if (callback == null) {
			return -1;
		}
		// Clearing the hash first means an empty url leaves the callback at -1, so results still
		// in flight for its previous request no longer match.
		if (callback instanceof HashedImageCallback) {
			((HashedImageCallback) callback).resetHash();
		}
		if (TextUtils.isEmpty(url)) {
			callback.onImageLoaded("", null);
			return -1;
		}

		String localUrl = buildLocalUrl(url, width, height);

		final int cacheCode = cacheKey(localUrl);
		final String cacheKey = String.valueOf(cacheCode);
		// Binding the hash to this request makes matchesTag reject results from any earlier
		// request that used the same callback.
		if (callback instanceof HashedImageCallback) {
			((HashedImageCallback) callback).hash = cacheCode;
		}
		if (retuenCacheKeyForMemoryCache != null) {
			// The key is appended, not written over what the builder already holds.
			retuenCacheKeyForMemoryCache.append(cacheKey);
		}
		Bitmap bitmap = getCachedBitmap(localUrl, fromCache);
		if (bitmap != null) {

			// Each listed cache mode delivers the hit synchronously on the calling thread; any
			// other fromCache value gets no callback but still returns -1.
			switch (fromCache) {
			case NO_CACHE:
				callback.onImageLoaded(cacheKey, bitmap);
				break;
			case MEMORY_CACHE:
				callback.onImageLoaded(cacheKey, bitmap);
				break;
			case DISK_CACHE:
				callback.onImageLoaded(cacheKey, bitmap);
				break;
			}
			return -1;
		}
		// the request is submitted with the original url
		return submitRequest(url, fromCache, callback, width, height, priority,
				groupID);
	}

	/**
	 * fromCache is not consulted: the key is the Integer hash of url, and a recycled entry counts
	 * as a miss. url must be non-null.
	 */
	protected Bitmap getCachedBitmap(String url, int fromCache) {
		Bitmap bitmap = null;
		
			bitmap = (Bitmap) memoryCache
					.get(Integer.valueOf(url.hashCode()));
        if(bitmap == null||bitmap.isRecycled())
			bitmap = null;
		return bitmap;
	}

	/**
	 * Only looks in the memory cache and never starts a load; with NO_CACHE the unsized url is
	 * used as the key.
	 */
	public Bitmap peekBitmap(String url, int fromCache, int width, int height) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}

		// DISK_CACHE and MEMORY_CACHE entries are keyed by the local url of the size.
		if (fromCache == DISK_CACHE || fromCache == MEMORY_CACHE) {
			url = buildLocalUrl(url, width, height);
		}
		Bitmap bitmap = getCachedBitmap(url, fromCache);
		if (bitmap == null) {

			return null;
		}
		return bitmap;
	}

	/**
	 * 获取图片在本地的路径
	 * 
	 * @param url
	 * @return
	 */
	public String getLocalPath(String url) {
		String localPath = null;
		if (url != null) {

			if (URLUtil.isFileUrl(url)) {
				localPath = url.substring("file://".length());
			} else {
				HttpResponse2 response = CacheManager.findEntry(Codec.md5(url),
						false);
				if (response != null) {
					localPath = response.getPath();
				}
			}
		}
		return localPath;
	}

	/**
	 * clear all the tasks belong to the input groupID
	 * 
	 * @param groupID
	 */
	public void cancelTask(int groupID) {
		// Group ids of 0 or less mean no group and are ignored; cancelGroup below does the same.
		if (groupID > 0) {
			loader.cancelGroup(groupID);
		}
	}

	/**
	 * Submits a ScrollPositionTransaction built from priority and startIndex, itself at priority
	 * 4; a non-positive priority sends nothing.
	 */
	public void sendCancelRequest(int priority, int startIndex) {
		if (priority > 0) {
			ScrollPositionTransaction scrollPositionTransaction;
			scrollPositionTransaction = ScrollPositionTransaction.create(
					priority, startIndex);
			scrollPositionTransaction.setPriority(4);
			loader.submit(scrollPositionTransaction);
		}
	}

	/**
	 * A second put for the same task id replaces the earlier callback.
	 */
	protected void putCallback(int taskId, ImageCallback callback) {
		if (callback != null) {

			Integer key = Integer.valueOf(taskId);
			synchronized (pendingCallbacks) {
				pendingCallbacks.put(key, callback);
			}
		}
	}

	private ImageCallback removeCallback(int taskId) {
		Integer key = Integer.valueOf(taskId);
		synchronized (pendingCallbacks) {
			return (ImageCallback) pendingCallbacks.remove(key);
		}

	}

	private int submitRequest(String url, int fromCache,
			ImageCallback callback, int width, int height, int priority,
			int groupID) {
		int taskId;

		ImageTask task = ImageTask.scaledImage(url, true, true, fromCache,
				width, height);

		task.setListener(this);
		task.setPriority(priority);
		task.setGroup(groupID);
		task.setCacheChecker(callback);
		if (width > 0 && height > 0) {
			String localKey = url + "%local&w=" + width + "&h=" + height;
		}

		taskId = task.getId();
		// The callback is stored before submit so that a task finishing quickly still finds it in
		// onSuccess or onFailure.
		putCallback(taskId, callback);

		loader.submit(task);
		return taskId;

	}

	@Override
	public void onSuccess(int memCacheSize, int bitmapWidth, int taskId,
			Object result) {

		// Removing first means each task id delivers at most once, and tasks cleared by restart or
		// clearCache are dropped here.
		ImageCallback callback = removeCallback(taskId);
		if (callback == null) {
			return;
		}
		if (result != null) {
			CachedImage request = (CachedImage) result;
			String url = request.url;
			if (url != null) {
				int urlHash = url.hashCode();
				// The result is posted only while the callback still accepts this url's hash; a
				// HashedImageCallback rebound by a later loadImageFull call rejects it.
				if (callback.matchesTag(String.valueOf(urlHash), urlHash)) {
					PendingRequest pending = new PendingRequest();
					pending.callback = callback;
					pending.request = request;
					// memCacheSize is forwarded as the cache state that deliverResult switches on.
					postResult(taskId, memCacheSize, pending);
				}
			}
		}
	}

	@Override
	public void onFailure(int errorCode, int arg1, int taskId, Object result) {
		ImageCallback call = null;
		// Removed before the early returns so that a failed task never leaves its callback in the
		// map.
		call = removeCallback(taskId);
		if (result == null) {
			return;
		}
		if (call == null)
			return;
		if (errorCode == 10005)
			// 忽略Error
			return;
		// Only a PersistentImageCallback receives failures. result is taken to be the failing url
		// string, and its hash is posted.
		if (call instanceof PersistentImageCallback) {
			int urlHash = ((String) result).hashCode();
			if (call.matchesTag(String.valueOf(urlHash), urlHash))
				postError(((String) result).hashCode(), call);
		}
	}

	public void onIdle() {

	}

	public void cancelGroup(int g) {
		if (g > 0) {
			loader.cancelGroup(g);
		}
	}

	public void setTaskPriority(int tag, int priority) {
		if (tag > 0) {
			loader.setTaskPriority(tag, priority);
		}
	}

	/**
	 * After release the singleton is dropped and loader and taskQueue are null, so this object
	 * must not be used again; getInstance builds a new one.
	 */
	public void release() {
		memoryCache.clear();
		if (loader != null) {
			loader.shutdown();
			loader = null;
		}

		if (taskQueue != null) {
			taskQueue.cancelAll();
			taskQueue = null;
		}
		instance = null;
	}

	public TaskManager getTaskScheduler() {
		return loader;
	}

	/**
	 * Pending callbacks are cleared before tasks are cancelled, so any result that arrives in
	 * between finds no callback.
	 */
	public void restart() {
		clearCache();
		loader.cancelAll();
	}

	/**
	 * Clears only the pending callback map; memoryCache keeps its bitmaps.
	 */
	public void clearCache() {
		synchronized (pendingCallbacks) {
			pendingCallbacks.clear();
		}
	}
}
