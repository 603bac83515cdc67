/*
 * Holds one lazily created request pipeline for the process. The pipeline is a TaskManager whose
 * listener is an HttpDataChannel, given both that queue and a single-thread HttpEngine. Both
 * request overloads turn a URL plus a CacheEntry or an HttpResponse2 into a Task through
 * TaskFactory and submit it to the queue. release() cancels the engine, shuts down the queue and
 * drops the instance, so the next getInstance() builds a fresh pipeline.
 */
package com.netease.framework;

import com.netease.cache2.HttpResponse2;
import com.netease.framework.http.HttpDataChannel;
import com.netease.framework.http.HttpEngine;
import com.netease.framework.task.Task;
import com.netease.framework.task.TaskManager;
import com.netease.http.cache.CacheEntry;
import com.netease.http.cache.task.TaskFactory;

public class HttpManager {

	public static final int ERROR_UNKNOWN = -257;

	private static HttpManager instance;

	TaskManager requestQueue;
	HttpEngine httpEngine;

	private HttpManager() {
		requestQueue = new TaskManager(1, 2);
		// One worker thread at priority 1, the lowest Java thread priority.
		httpEngine = new HttpEngine(1,1);
		requestQueue.setListener(new HttpDataChannel(requestQueue,
				httpEngine));

	}

	public static HttpManager getInstance() {
		if (instance == null) {
			instance = new HttpManager();
		}
		return instance;
	}
	
	public static void release() {
		if (instance != null) {
			instance.releaseResources();
			instance = null;
		}
	}
	
	private void releaseResources() {
		if (httpEngine != null) {
			// The engine is cancelled before the queue is shut down. Both fields are nulled, so
			// addRequest on an instance that was already released drops the task instead of
			// submitting it.
			httpEngine.cancelAll();
			httpEngine = null;
		}
		if (requestQueue != null) {
			requestQueue.shutdown();
			requestQueue = null;
		}
	}

	protected void addRequest(Task task) {
		if (requestQueue != null) {
			requestQueue.submit(task);
		}
	}

	public void request(String url, CacheEntry entry) {
		Task task = TaskFactory.create(url, entry);
		addRequest(task);
	}

	/**
	 * 请求HttpResponse2数据
	 */
	public void request(String url, HttpResponse2 response) {
		Task task = TaskFactory.create(url, response);
		addRequest(task);
	};

	public TaskManager getRequestQueue() {
		return requestQueue;
	}

	public HttpEngine getHttpEngine() {
		return httpEngine;
	}
}
