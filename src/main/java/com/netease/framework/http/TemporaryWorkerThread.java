/*
 * Extra worker added by HttpEngine.spawnWorker. It handles one request from the shared queue, then
 * removes itself from the engine's worker list under its lock, so the pool shrinks back to
 * threadCount.
 */
package com.netease.framework.http;

import com.netease.util.QueueItem;

class TemporaryWorkerThread extends RequestWorkerThread {

	TemporaryWorkerThread(HttpEngine owner) {
		super(owner);
	}

	@Override
	public void run() {
		QueueItem queueItem = owner.taskQueue.take();
		if (!owner.cancelled && !stopped) {
			HttpRequest request = (HttpRequest) queueItem;
			if (request != null)
				if ((request.getPriority() & 0xff) == 4)
					processRequest(request);
				else
					processRequest(request);
		}
		synchronized (owner.workers) {
			owner.workers.remove(this);
		}
	}
}
