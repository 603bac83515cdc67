/*
 * Runs HTTP requests on a pool of worker threads that take HttpRequest items from a shared
 * MessageQueue and execute them through one lazily created Apache HttpClient. Workers register
 * active requests in pendingRequests under url + key, so a duplicate request waits on the first
 * one and receives its result; takePending hands that list back when the fetch ends. When a state
 * whose low byte is FLAG_RETRY is queued and every worker is busy, one temporary worker may be
 * added. cancelAll sets the shared cancelled flag, which worker loops and notifications check,
 * then tears down the client, the queues and the threads.
 */
package com.netease.framework.http;

import com.netease.pris.transaction.RequestManager;
import com.netease.network.ProxyInfo;
import com.netease.network.ProxyManager;
import com.netease.pris.util.NetworkType;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.StringUtils;
import com.netease.util.MessageQueue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpEngine {
	
	private static final boolean VERBOSE = false;

	private static final int CODE_ABORT = -3;
	private static final int MAX_RETRY = 2;
	private static final int SOCKET_TIMEOUT = 60000;
	private static final int WIFI_RETRY_DELAY = 2000;
	private static final int MOBILE_RETRY_DELAY = 8000;
	private static final int FLAG_RETRY = 4;

	/**
	 * Shared by every client this class creates; it maps plain http to port 80 and https to port
	 * 443.
	 */
	static SchemeRegistry schemeRegistry = new SchemeRegistry();
	static {
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));
	}

	/**
	 * Counter behind nextId, read and incremented only inside that synchronized static method.
	 */
	static int requestCounter = 0;

	HttpClient httpClient;
	MessageQueue taskQueue;
	/**
	 * Maps url + key to the Vector of requests waiting on one fetch, the first entry being the
	 * request that is executing. Workers lock the map itself while reading or adding entries.
	 */
	HashMap pendingRequests;
	LinkedList workers;
	private int priority;
	/**
	 * Caps how many temporary workers may exist beyond threadCount.
	 */
	private static int extraThreads = 1;
	private int threadCount = 4;
	/**
	 * Set only by cancelAll and never reset here. Once it is true, workers leave their loops and
	 * stop notifying callbacks.
	 */
	boolean cancelled = false;
	/**
	 * Written by workers in openConnection at the start of every attempt. spawnWorker measures its
	 * retry delay from this time.
	 */
	long lastFailTime;

	public HttpEngine() {
		this(4);
	}

	public HttpEngine(int threadCount) {
		this(threadCount, 5);
	}

	public HttpEngine(int threadCount, int priority) {
		this.threadCount = threadCount;
		this.priority = priority;
		taskQueue = new MessageQueue();
		pendingRequests = new HashMap();
		workers = new LinkedList();
		// Workers start at once and begin taking requests from taskQueue.
		for (int i = 0; i < this.threadCount; i++) {
			RequestWorkerThread worker = new RequestWorkerThread(this);
			worker.setPriority(priority);
			workers.add(worker);
			worker.start();
		}
	}

	void logError(Exception e) {
		if (e instanceof IllegalArgumentException) {
			// An IllegalArgumentException whose message is "cancel" is expected, so it is not
			// printed.
			if (!"cancel".equals(e.getMessage()))
				e.printStackTrace();
		} else {
			e.printStackTrace();
		}
	}

	public static synchronized int nextId() {
		// Post-increment, so the first call returns 0; past Integer.MAX_VALUE the counter wraps to
		// negative values.
		return requestCounter++;
	}

	final boolean isCancelled(HttpRequest httpRequest) {
		// True once the whole engine is cancelled or this request has been marked done.
		return cancelled || httpRequest.isDone();
	}

	final HttpClient createHttpClient() {
		HttpParams httpParameters = new BasicHttpParams();
		// Connect timeout 20 s, read timeout 60 s, 8 KiB socket buffer and no Expect: 100-continue
		// handshake.
		int timeoutConnectionMs = 20 * 1000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnectionMs);
		int timeoutSocketMs = SOCKET_TIMEOUT;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocketMs);
		int socketBufferSizeBytes = 8192;
		HttpConnectionParams.setSocketBufferSize(httpParameters,
				socketBufferSizeBytes);
		HttpProtocolParams.setUseExpectContinue(httpParameters, false);
		// The thread-safe connection manager lets every worker share this single client.
		ThreadSafeClientConnManager threadSafeClientConnManager = new ThreadSafeClientConnManager(
				httpParameters, schemeRegistry);

		DefaultHttpClient httpClient = new DefaultHttpClient(
				threadSafeClientConnManager, httpParameters);
		httpClient.getParams().setParameter("http.protocol.handle-redirects",
				true);
		ProxyInfo proxy = ProxyManager.getInstance(RequestManager.getInstance().getContext())
				.getProxy();
		// A proxy from ProxyManager becomes the default route only when its host name is
		// non-empty.
		if (proxy != null) {
			String hostName = proxy.host;
			if (!StringUtils.isEmpty(hostName)) {
				HttpHost proxyHost = new HttpHost(proxy.host, proxy.port);
				httpClient.getParams().setParameter(
						ConnRoutePNames.DEFAULT_PROXY, proxyHost);
			}

		}
		return httpClient;
	}

	private boolean hasIdleWorker() {
		boolean hasIdle = false;
		for (Iterator it = workers.iterator(); it.hasNext();) {
			RequestWorkerThread worker = (RequestWorkerThread) it.next();
			if (!worker.isBusy()) {
				hasIdle = true;
				break;
			}
		}
		return hasIdle;
	}

	private void spawnWorker() {
		// With extraThreads at 1, this passes only when the pool holds exactly threadCount workers
		// and all of them are busy. Example: threadCount 1, its one worker busy, last attempt 3 s
		// ago. On Wi-Fi 3000 ms is at least 2000 ms, so a worker is spawned; on a mobile network
		// 3000 < 8000, so none is.
		if (workers.size() >= threadCount
				&& workers.size() < threadCount + extraThreads
				&& !hasIdleWorker()) {
			NetworkType category = PhoneUtil.getWirelessType(RequestManager.getInstance()
					.getContext());
			boolean retryInterval;
			if (category == NetworkType.EWirelessNET
					|| category == NetworkType.EWirelessWAP) {
				retryInterval = System.currentTimeMillis() - lastFailTime < MOBILE_RETRY_DELAY;
			} else {
				retryInterval = System.currentTimeMillis() - lastFailTime < WIFI_RETRY_DELAY;
			}
			if (!retryInterval) {
				TemporaryWorkerThread worker = new TemporaryWorkerThread(this);
				// Locked because temporary workers remove themselves from this list under the same
				// lock when they finish.
				synchronized (workers) {
					workers.add(worker);
				}
				worker.start();
			}

		}
	}

	public Vector takePending(HttpRequest request) {
		Vector pending = null;
		// processRequest registers only active requests, so inactive ones get null here. Removing
		// the entry lets the next request for the same url + key start a new fetch.
		if (request != null && request.isActive()) {
			synchronized (pendingRequests) {
				pending = (Vector) pendingRequests.remove(request.getUrl()
						+ request.getKey());
			}
		}
		return pending;
	}

	public void shutdownClient() {
		// The field is cleared before shutdown, so the next worker that finds httpClient null
		// builds a fresh client. Errors from shutdown are only logged.
		HttpClient shutdownClient = httpClient;
		httpClient = null;
		if (shutdownClient != null) {
			try {
				shutdownClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				logError(e);
			}
		}
	}

	public void updateState(int group, int newState) {
		// Moves a whole group to the new state. A low byte equal to FLAG_RETRY, such as in 0x104,
		// also tries to add a temporary worker.
		taskQueue.moveLevel(group, newState);
		if ((newState & 0xff) == FLAG_RETRY)
			spawnWorker();
	}

	public void updateRequestState(HttpRequest request, int state) {
		taskQueue.insert(request, state); 
		if ((state & 0xff) == FLAG_RETRY)
			spawnWorker();
	}

	public void cancelRequests(Class clazz) {
		// Matching requests are only marked done, not removed. A worker that later takes one sees
		// isDone(), skips execution and reports 10005.
		Vector vector = taskQueue.findByClass(clazz);
		if (vector != null && vector.size() > 0) {
			HttpRequest request;
			for (Iterator it = vector.iterator(); it.hasNext();) {
				request = (HttpRequest) it.next();
				request.markDone();
			}
		}
	}

	protected void reenqueue(Vector vector) {
		// Each request goes back at its own priority; this is used for requests that waited on an
		// aborted or cancelled fetch.
		if (vector != null && vector.size() > 0) {
			for (Iterator it = vector.iterator(); it.hasNext();) {
				HttpRequest httprequest = (HttpRequest) it.next();
				taskQueue.insert(httprequest, httprequest.getPriority());
			}
		}
	}

	public void cancelAll() {
		// The flag is set first, so workers that finish a request or are interrupted stop instead
		// of notifying callbacks or taking more work.
		cancelled = true;
		shutdownClient();
		pendingRequests.clear();
		taskQueue.clear();
		Iterator it = workers.iterator();
		while (it.hasNext()) {
			RequestWorkerThread worker = (RequestWorkerThread) it.next();
			try {
				worker.interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		workers.clear();
		taskQueue.trim();
	}

	public void cancelRequest(HttpRequest request) {
		// Reinserts the request at state 1; its low byte is not FLAG_RETRY, so no worker is
		// spawned.
		updateRequestState(request, 1);
	}
}
