package com.netease.http.cache.task;

import com.netease.cache2.HttpResponse2;
import com.netease.framework.task.Task;
import com.netease.http.cache.CacheEntry;

/**
 * Background tasks for cache hits: a hit marks its file as just used, so the trims (which go by
 * file time, oldest first) keep what is read.
 */
public class TaskFactory {

	public static Task create(String key, CacheEntry entry) {
		return create(key, entry.getFile());
	}

	public static Task create(String key, final HttpResponse2 file) {
		return new Task(0) {
			@Override
			public void doWork() {
				if (file != null && file.exists())
					file.getFile().setLastModified(System.currentTimeMillis());
			}
		};
	}
}
