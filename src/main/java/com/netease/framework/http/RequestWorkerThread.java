/*
 * Worker loop of the engine. Each thread takes a request from the shared queue, coalesces
 * duplicates through the engine's pendingRequests map, executes the request through an HttpTask
 * and reports the result to the request's callback. processRequest owns the retry loop and the
 * pending-list bookkeeping. executeRequest turns one attempt into a code: -1 to retry, -2 already
 * reported, -3 aborted, or the HTTP status. openConnection builds and runs the HttpTask, while
 * busy, aborted, currentRequest and currentConnection describe the request in flight for isBusy
 * and abortCurrent.
 */
package com.netease.framework.http;

import java.io.IOException;
import java.util.Vector;

import com.netease.activity.util.NotifyUtils;
import com.netease.cache2.StoreException;
import com.netease.http.cache.CacheFullException;
import com.netease.logging.Logger;
import com.netease.network.WirelessException;
import com.netease.pris.util.AppConstants;
import com.netease.transport.HttpConnection;
import com.netease.transport.HttpTask;

class RequestWorkerThread extends Thread {

	final HttpEngine owner;
	protected boolean stopped;
	/**
	 * Set by abortCurrent. It makes executeRequest return -3 instead of reporting a failure, so
	 * processRequest requeues the waiting requests.
	 */
	private boolean aborted;
	/**
	 * True from the start of processRequest until its outcome is decided. spawnWorker counts a
	 * worker as idle when this is false.
	 */
	private boolean busy;
	private HttpTask currentConnection;
	private HttpRequest currentRequest;

	RequestWorkerThread(HttpEngine owner) {
		stopped = false;
		this.owner = owner;
	}

	/**
	 * For the code 10005 that processRequest sends on cancellation, only this request is told; the
	 * others waiting on the same url + key go back in the queue to be fetched again. Any other
	 * code reaches every waiting request through sendAllWithCode, or only this one when nothing
	 * was coalesced. Nothing is sent once the engine is cancelled.
	 */
	private void notifyResult(HttpRequest request, int statusCode, Object obj) {
		currentRequest = null;
		if (owner.cancelled)
			return;
		if (10005 == statusCode) {
			Vector vector = owner.takePending(request);
			if (vector != null) {
				// The pending list still contains this request, so it is removed first and only
				// the others are re-queued.
				vector.remove(request);
				owner.reenqueue(vector);
			}
			if (request.getCallback() != null)
				request.getCallback().sendWithCode(request, statusCode,
						obj);
		} else {
			Vector pending = owner.takePending(request);
			if (request.getCallback() != null)
				if (request.isActive() && pending != null && pending.size() > 0)
					request.getCallback().sendAllWithCode(pending, statusCode,
							obj);
				else
					request.getCallback().sendWithCode(request, statusCode,
							obj);
		}
	}

	private void notifySuccess(HttpRequest request, Object obj) {
		currentRequest = null;
		if (owner.cancelled)
			return;
		Vector vector = owner.takePending(request);
		// More than one entry means other requests waited on this fetch, and all of them receive
		// the same content object.
		if (vector != null && vector.size() > 1) {
			if (request.getCallback() != null)
				request.getCallback().sendAll(vector, obj);
		} else if (request.getCallback() != null)
			request.getCallback().send(request, obj);
	}

	private HttpTask openConnection(HttpRequest request)
			throws CacheFullException, StoreException, RequestException, WirelessException {
		// If shutdownClient cleared the shared client, a new one is built here.
		if (owner.httpClient == null)
			owner.httpClient = owner.createHttpClient();
		currentConnection = HttpConnection.create(owner.httpClient, request);
		currentConnection
				.setStatusCode(30000);
		// Stamped at every attempt, not only on failure; spawnWorker's retry delay is measured
		// from it.
		owner.lastFailTime = System.currentTimeMillis();
		try {
			currentConnection.execute();
		} catch (StoreException storeexception) {
			// Storage and cache-full errors are swallowed and the connection is still returned,
			// unless bit 0 of getCacheTime() is set. In that case they propagate to
			// executeRequest, which reports 10014 or 10011.
			if ((request.getCacheTime() & 1) != 0)
				throw storeexception;
		} catch (CacheFullException cachefullexception) {
			NotifyUtils.notifyNoSpaceLow();
			if ((request.getCacheTime() & 1) != 0)
				throw cachefullexception;
		} catch (Exception exception) {
			// Other failures cancel and drop the connection before rethrowing, so executeRequest
			// can map them by type.
			owner.logError(exception);
			if (currentConnection != null)
				currentConnection.cancel();
			currentConnection = null;
			throw exception;
		}
		return currentConnection;
	}

	/**
	 * return int responsecode
	 */
	private int executeRequest(HttpRequest request) {

		// -2 means a result was already sent; each path below sets the final code.
		int responseCode = -2;
		Object content;
		long start; // 连接开始时间
		try {
			content = null;
			start = System.currentTimeMillis();
			HttpTask connection;
			try {
				// A second NullPointerException on the retry reaches the generic handler, which
				// reports 10009 unless aborted.
				connection = openConnection(request);
			} catch (NullPointerException e) {
				// retry once after a short pause
				Thread.sleep(300);
				connection = openConnection(request);
			}

			responseCode = connection.getStatusCode();
			if (AppConstants.DEBUG) {
				Logger.e("HTTPEngine",
						"doHttpRequest  responseCode  is:" + responseCode);
			}
			// A cancelled or done request returns its status without notifying. Since that code is
			// not -1, processRequest then reports 10005.
			if (owner.isCancelled(request)) {
				return responseCode;
			}
			if (responseCode == 200 || responseCode == 201) {
				String contentType = connection.getContentType();
				// A WML content type on a 2xx status becomes -1 without a report, so
				// processRequest may retry it.
				if (contentType == null
						|| contentType.indexOf("vnd.wap.wml") < 0) {
					long contentLength = connection.getContentLength();
					if (!owner.isCancelled(request)) {
                        // An empty body or a stream-to-cache request still succeeds, with null content.
                        if (contentLength == 0L || request.isStreamToCache()) {
							content = null;
						} else {
                            content = connection.getContent();
                        }
						// The body is cached before success is reported, so an offline download's
						// full card ends the request below (CacheFullException) instead.
						connection.replayCache();
						notifySuccess(request, content);
					}
				} else {
					responseCode = -1;
				}
			} else if (responseCode == -1) {
				notifyResult(request, responseCode, null);
				responseCode = -2;
			} else {
				// Other statuses, such as 404, are reported with the response body as content.
				content = connection.getContent();
				notifyResult(request, responseCode, content);
			}
		} catch (StoreException se) {
			Logger.e("HttpE", " dHR FileCreate is:" + se.toString() + " "
					+ request.getUrl());
		    notifyResult(request, 10014, null);
			responseCode = -2;
		} catch (RequestException re) {
			Logger.e("HttpE", " dHR WithoutNet is:" + re.toString() + " "
					+ request.getUrl());
		    notifyResult(request, 10002, null);
			responseCode = -2;
		} catch (WirelessException wie) {
			Logger.e("HttpE", " dHR NoWifiNet is:" + wie.toString() + " "
					+ request.getUrl());
		    notifyResult(request, 10013, null);
			responseCode = -2;
		} catch (CacheFullException cfe) {
			Logger.e("HttpE", " dHR SpaceAlarm is:" + cfe.toString() + " "
					+ request.getUrl());
			NotifyUtils.notifyNoSpaceLow();
		    notifyResult(request, 10011, null);
			responseCode = -2;
		} catch (IOException ioe) {
			Logger.e("HttpE", " dHR ioexception is:" + ioe.toString() + " "
					+ request.getUrl());
			// Nothing is reported here. -1 lets processRequest retry, and -3 after abortCurrent
			// requeues the waiting requests.
			responseCode = aborted ? -3 : -1;
		} catch (IllegalStateException illegalStateException) {
			// The shared client is discarded so the next attempt builds a new one.
			owner.shutdownClient();
			Logger.e("HttpE", " dHR IllegalStateException is:"
					+ illegalStateException.toString() + " "
					+ request.getUrl());
			if (aborted) {
				responseCode = -3;
			} else {
			    notifyResult(request, 10009, null);
				responseCode = -2;
			}
		} catch (Exception e) {
			Logger.e("HttpE",
					" dHR exception is:" + e.toString() + " "
							+ request.getUrl());
			if (aborted) {
				responseCode = -3;
			} else {
			    notifyResult(request, 10009, null);
				responseCode = -2;
			}
		} finally {
			// Runs on every path, including the early return, so currentConnection is always
			// cancelled and cleared.
			closeConnection();
		}

		return responseCode;
	}

	protected HttpRequest getCurrentRequest() {
		return currentRequest;
	}

	protected void processRequest(HttpRequest request) {
		if (request != null) {
			if (owner.httpClient == null)
				owner.httpClient = owner.createHttpClient();
			busy = true;
			aborted = false;
			currentRequest = request;
			if (request.isActive()) {
				// Locked because several workers may register the same url + key at once. A later
				// duplicate is appended and returns without fetching; it gets the first request's
				// result through sendAll or sendAllWithCode.
				synchronized (owner.pendingRequests) {
					Vector pending = (Vector) owner.pendingRequests
							.get(request.getUrl() + request.getKey());
					if (pending != null) {
						pending.add(request);
						busy = false;
						currentRequest = null;
						return;
					}
					pending = new Vector();
					pending.add(request);
					owner.pendingRequests.put(request.getUrl()
							+ request.getKey(), pending);
				}
			}
			int responseCode = -1;
			int attempts = 0;
			try {
				// The loop ends on any code other than -1, or once the request is done. A -1 on a
				// request whose isOfflineCache() is false uses both units, so it gets a single try
				// and then 10003.
				while (!owner.cancelled && attempts < 2) {
					if (request.isDone())
						break;
					responseCode = executeRequest(request);
					if (responseCode != -1) {
						break;
					}
					// a failed attempt counts twice unless the request reports isOfflineCache()
					if (!request.isOfflineCache()) {
						attempts++;
					}
					attempts++;
				}
				busy = false;
				// Aborted: every request for this url + key, this one included, goes back in the
				// queue. takePending yields null for inactive requests, so then nothing is
				// re-queued.
				if (responseCode == -3) {
					Vector vector = owner.takePending(request);
					owner.reenqueue(vector);
					currentRequest = null;
				} else {
					currentRequest = null;
					// Codes other than -1 were already reported by executeRequest, so only a
					// cancellation or exhausted attempts need a result here.
					if (owner.isCancelled(request)) {
						notifyResult(request, 10005, null);
					} else if (attempts >= 2) {
						notifyResult(request, 10003, null);
					}
				}
			} catch (Exception exception) {
				busy = false;
				owner.logError(exception);
				if (request != null) {
					if (!request.isDone())
						notifyResult(request, 10007, null);
					else
						notifyResult(request, 10005, null);
				}
			}
		}
	}

	protected HttpTask getConnection() {
		return currentConnection;
	}

	protected boolean isBusy() {
		return busy;
	}

	/**
	 * Acts only while busy. aborted is set before cancelling, so an exception from the cancelled
	 * connection maps to -3 rather than being reported. The method always returns true.
	 */
	protected boolean abortCurrent() {
		if (busy) {
			aborted = true;
			if (currentConnection != null) {
				try {
					currentConnection.cancel();
				} catch (Exception exception) {
					owner.logError(exception);
				}
				currentConnection = null;
			}
		}
		return true;
	}

	protected void closeConnection() {
		if (currentConnection != null) {
			try {
				currentConnection.cancel();
			} catch (Exception e) {
				owner.logError(e);
			}
			currentConnection = null;
		}
	}

	@Override
	public void run() {
		// Runs until the engine is cancelled or stopped is set, handling one taken request per
		// pass.
		while (!owner.cancelled && !stopped) {
			HttpRequest request = (HttpRequest) owner.taskQueue.take();
			if (request != null)
				if ((request.getPriority() & 0xff) == 4)
					processRequest(request);
				else
					processRequest(request);
		}
	}

}
