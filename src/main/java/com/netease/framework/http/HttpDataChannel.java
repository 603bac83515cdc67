/*
 * Links tasks from the task manager to HTTP requests run by an HttpEngine, and routes replies back
 * as new request tasks. onResult records a request against its pending task in two tables and
 * passes the request to the dispatcher with the task priority, setting this channel as the
 * request's callback. Replies arriving through the RequestCallback methods remove both entries and
 * submit a RequestTask built by the pending task. Cancellation clears entries, and onIdle also
 * cancels all dispatcher work. Both tables change only while the pendingTasks lock is held.
 */
package com.netease.framework.http;

import com.netease.framework.task.PendingTask;
import com.netease.framework.task.RequestTask;
import com.netease.framework.task.TaskCallback;
import com.netease.framework.task.TaskManager;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 网络接口请求，请求信道
 * 用于处理网络接口的生命周期，负责绑定，响应的回调功能
 */
public class HttpDataChannel extends TaskCallback implements RequestCallback {
	static final String CHANNEL_NAME = "HttpDataChannel";
	/**
	 * Maps request id to PendingTask, while pendingRequests holds the reverse link from task id to
	 * HttpRequest; the two are always added and removed together.
	 */
	Hashtable pendingTasks = new Hashtable();
	Hashtable pendingRequests = new Hashtable();
	HttpEngine dispatcher;

	/**
	 * 构造一个接口请求的请求通道
	 * 
	 * @param taskManager
	 * @param dispatcher 分发
	 */
	public HttpDataChannel(TaskManager taskManager, HttpEngine dispatcher) {
		super(taskManager);
		this.dispatcher = dispatcher;
	}

	private void dispatchSingle(HttpRequest request, Object data, int mode, int code) {
		PendingTask task = null;
		Integer key = Integer.valueOf(request.getRequestId());
		synchronized (pendingTasks) {
			// Because removal happens under the lock, a reply for an id is delivered once; a
			// second reply, or one that arrives after cancellation, finds no task and is dropped.
			task = (PendingTask) pendingTasks.remove(key);
			if (task != null) {
				pendingRequests.remove(Integer.valueOf(task.getId()));
			}
		}
		if (task != null) {
			RequestTask requestTask = task.newRequest(data, mode, code);
			taskManager.submit(requestTask);
		}
	}

	private void dispatchBatch(Vector requests, Object data, int mode, int code) {
		Vector results = new Vector();
		synchronized (pendingTasks) {
			for (int i = 0; i < requests.size(); i++) {
				HttpRequest request = (HttpRequest) requests.elementAt(i);
				Integer key = Integer.valueOf(request.getRequestId());
				PendingTask task = (PendingTask) pendingTasks.remove(key);
				if (task != null) {
					pendingRequests.remove(Integer.valueOf(task.getId()));
					results.add(task);
				}
			}
		}
		// A single RequestTask carries all matched tasks and is built by the first of them;
		// nothing is submitted when no request in the batch was still pending.
		if (results.size() > 0) {
			PendingTask task = (PendingTask) results.elementAt(0);
			RequestTask requestTask = task.newRequest(results, data, mode, code);
			taskManager.submit(requestTask);
		}
	}

	@Override
	public void onIdle() {
		synchronized (pendingTasks) {
			pendingTasks.clear();
			pendingRequests.clear();
		}
		if (dispatcher != null) {
			dispatcher.cancelAll();
		}
	}

	@Override
	public void onGroupPriorityChanged(int group, int priority) {
		dispatcher.updateState(group, priority);
	}

	@Override
	public void sendWithCode(HttpRequest request, int code, Object data) {
		dispatchSingle(request, data, RequestTask.FLAG_SUCCESS, code);
	}

	@Override
	public void send(HttpRequest request, Object data) {
		dispatchSingle(request, data, RequestTask.FLAG_FAILURE, 0);
	}

	@Override
	public void onTaskCancelled(PendingTask task) {
		Integer key = Integer.valueOf(task.getId());
		synchronized (pendingTasks) {
			HttpRequest request = (HttpRequest) pendingRequests.remove(key);
			if (request != null) {
				key = Integer.valueOf(request.getRequestId());
				request.markDone();
				pendingTasks.remove(key);
			}
		}
	}

	@Override
	public void onCancelRequests(Class type) {
		if (type != null) {
			dispatcher.cancelRequests(type);
		}
	}

	@Override
	public void onResult(Object result, PendingTask task) {
		if (result == null || !(result instanceof HttpRequest)) {
			return;
		}
		HttpRequest request = (HttpRequest) result;
		if (task == null) {
			request.setLevel(0);
			dispatcher.updateRequestState(request, 0);
		} else {
			Integer requestId = Integer.valueOf(request.getRequestId());
			Integer taskId = Integer.valueOf(task.getId());
			request.setCallback(this);
			// Only the low byte of the task priority becomes the request level, while the
			// dispatcher receives the full value. For example, 0x0103 gives level 3.
			request.setLevel(task.getPriority() & 0xff);
			synchronized (pendingTasks) {
				pendingTasks.put(requestId, task);
				pendingRequests.put(taskId, request);
			}
			dispatcher.updateRequestState(request, task.getPriority());
		}
	}

	@Override
	public void sendAllWithCode(Vector request, int code, Object data) {
		dispatchBatch(request, data, RequestTask.FLAG_SUCCESS, code);
	}

	@Override
	public void sendAll(Vector request, Object data) {
		dispatchBatch(request, data, RequestTask.FLAG_FAILURE, 0);
	}
}
