/*
 * Completes an image or file request by turning what the cache holds for it into a CachedImage
 * passed on through setData, or by marking the task failed with setModeAndCode(1, 0). The
 * constructors copy the circle and useCache settings of the pending ImageTask, or of any ImageTask
 * in a merged queue, into needsBitmap and cacheable. convertDataToString then branches on the
 * request's task type: 1003 unzips a cached template archive and loads it, 1609 and 1612 pass the
 * cache entry through, and other types look the entry up by the MD5 of the URL and may decode a
 * bitmap.
 */
package com.netease.pris.transaction;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.cache2.HttpResponse2;
import com.netease.framework.task.PendingTask;
import com.netease.framework.task.RequestTask;
import com.netease.http.cache.CacheEntry;
import com.netease.http.cache.CacheManager;
import com.netease.pris.template.ReaderTemplates;
import com.netease.pris.util.Codec;
import com.netease.zip.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

class ImageLoadTask extends RequestTask {

	/**
	 * Request whose url, signature, sample size and scaling drive the cache lookup and the bitmap
	 * handling.
	 */
	final ImageTask request;
	boolean needsBitmap;
	boolean cacheable;
	
	public ImageLoadTask(ImageTask request, PendingTask base, Object param, int group, int parent) {
		super(base, param, group, parent);
		this.request = request;
		if (base instanceof ImageTask) {
			ImageTask at = (ImageTask) base;
			needsBitmap = at.circle;
			cacheable = at.useCache;
		}
	}

	public ImageLoadTask(ImageTask request, Vector queue, Object param, int group, int parent) {
		super(queue, param, group, parent);
		this.request = request;
		Vector<PendingTask> base = queue;
		for (PendingTask at : base) {
			if (at == null) {
				continue;
			}
			if (at instanceof ImageTask) {
				ImageTask rt = (ImageTask) at;
				// Each flag is ORed across the queue: once any ImageTask asks for it, it stays
				// true, e.g. tasks with circle false, true, false give needsBitmap true.
				needsBitmap = needsBitmap ? needsBitmap : rt.circle;
				cacheable = cacheable ? cacheable : rt.useCache;
			}
		}
	}

	@Override
	public void convertDataToString() {
		if (!isFailureMode()) {
			return;
		}
		
		CachedImage ci = new CachedImage();
		switch (request.getTaskType()) {
		case 1001: {
			break;
		}
		case 1003: {
			final HttpResponse2 info = CacheManager.findEntry(request.request.getSignature(),
					false);
			String dirPath = null;
			if (info != null) {
				File file = new File(info.getPath());
				// The archive is extracted into the template directory under the cached file's own
				// name; a missing entry or a null path from the unzip fails the task.
				dirPath = ZipUtils.unzipFile(info, CacheManager.getTemplateDir() + file.getName());
			}
			if (dirPath != null) {
				ci.url = request.url;
				ci.info = info;
				ReaderTemplates.loadTemplates(dirPath);
				// Loading counts as done only if a template is now registered under the request
				// URL; otherwise data is cleared and the task fails.
				if (ReaderTemplates.getTemplate(request.url) != null) {
					setData(ci);
				} else {
					setData(null);
					setModeAndCode(1, 0);
				}
			} else {
				setData(null);
				setModeAndCode(1, 0);
			}
			break;
		}
		case 1609:
		case 1612: {
			final HttpResponse2 info = CacheManager.findEntry(request.request.getSignature(),
					false);
			if (info != null) {
				ci.url = request.url;
				ci.info = info;
				setData(ci);
			} else {
				setModeAndCode(1, 0);
			}
			break;
		}
		default: {
			ci.url = request.url;
			ci.state = request.sampleSize;
			// Ordinary images are keyed by the MD5 of their URL, not by the request signature used
			// in the other branches.
			String key = Codec.md5(request.url);
			HttpResponse2 info = CacheManager.findEntry(key, false);
			if (info == null) {
				setModeAndCode(1, 0);
				break;
			}
			// prefer the file held by the cache entry when it differs
			if (!request.fromNetwork) {
				// The first handle is released before it is replaced by the file the cache entry
				// holds.
				CacheEntry entry = CacheManager.getEntry(key);
				if (entry != null && !info.equals(entry.getFile())) {
					info.release();
					info = entry.getFile();
				}
			}
			ci.info = info;
			if (needsBitmap) {
				// A bitmap is decoded here only for network results that may be cached; otherwise
				// ci.bitmap stays null and applyScale is not called.
				if (request.fromNetwork && cacheable) {
					InputStream is = null;
					try {
						is = info.getInputStream();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (is == null) {
						setModeAndCode(1, 0);
						break;
					}
					Bitmap bm = null;
					try {
						bm = BitmapFactory.decodeStream(is);
					} catch (OutOfMemoryError oe) {
						oe.printStackTrace();
						if (bm != null) {
							bm.recycle();
						}
						System.gc();
						setModeAndCode(1, 0);
						break;
					} finally {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					ci.bitmap = bm;
				}
				if (ci.bitmap != null) {
					request.applyScale(ci.bitmap, ci);
				}
			}
			setData(ci);
			break;
		}
		}
	}
	
}
