/*
 * A bound Android service that downloads, as one task, the subscriptions the current account has
 * marked for offline reading, and relays progress to registered ProcessListener objects.
 * startDownload reads the marked subscriptions from SubscribeDao, builds a SubscribeOfflineTask
 * with this service as its listener, and submits it to a TaskManager whose requests run through an
 * HttpEngine. Each status the task reports is forwarded to every listener. Any status other than 1
 * ends the run through stopDownload, which tears down the engine and queue and sends status 8.
 * Clients reach the service through the binder returned by onBind.
 */
package com.netease.pris.hd.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.netease.framework.task.TaskManager;
import com.netease.framework.http.HttpDataChannel;
import com.netease.framework.http.HttpEngine;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.offline.ProcessListener;
import com.netease.pris.transaction.RequestManager;
import com.netease.pris.offline.SubscribeOfflineTask;
import com.netease.pris.storage.SubscribeDao;

import java.util.Iterator;
import java.util.LinkedList;

public class OfflineDownloadService extends Service implements ProcessListener {

	static final String TAG = "OfflineDownloadService";

	boolean running = true;
	SubscribeOfflineTask downloader = null;
	LinkedList listeners = new LinkedList();
	DownloadBinder binder = new DownloadBinder(this);
	TaskManager taskQueue = new TaskManager();
	HttpEngine threadPool = new HttpEngine();

	public OfflineDownloadService() {
		super();
		// The channel wires the queue to the engine. startDownload rebuilds both the same way
		// after cancelDownload has nulled them.
		this.taskQueue.setListener(new HttpDataChannel(taskQueue, threadPool));
	}

	@Override
	public int onStatusChanged(int status, Object data) {
		if (listeners != null) {
			synchronized (listeners) {
				// A copy of the list is iterated, so a listener may add or remove listeners during
				// its callback without breaking the loop.
				Iterator iter = new LinkedList(listeners).iterator();
				while (iter.hasNext()) {
					ProcessListener listener = (ProcessListener) iter.next();
					listener.onStatusChanged(status, data);
				}
			}
			// Any status but 1 stops the run. As a result, listeners receive this status followed
			// by status 8.
			if (status != 1) {
				stopDownload();
			}
		}
		return 0;
	}

	public void startDownload() {
		// Any earlier task is cancelled first, so only one downloader runs at a time.
		if (downloader != null) {
			downloader.cancel();
			downloader = null;
		}
        String email = RequestManager.getInstance().getUserAccountOrDefault();
        String ptoken = RequestManager.getInstance().getUserTokenOrDefault();
        // the subscriptions that OfflineDownloadDialog and the detail page mark offline
        LinkedList offlineItems = SubscribeDao.queryOfflineSubscribes(PrisHDApp.c(), email);
        if (offlineItems == null) {
            offlineItems = new LinkedList();
        }
		int len = offlineItems.size();
		// drop a trailing null entry
		if (len > 0) {
			Subscribe entry = (Subscribe) offlineItems.get(len - 1);
			if (entry == null) {
				offlineItems.remove(len - 1);
			}
		}
		// With nothing to download, listeners get status 8 at once and no task is created.
		if (offlineItems != null && offlineItems.size() == 0) {
			if (listeners != null) {
				synchronized (listeners) {
					Iterator iter = new LinkedList(listeners).iterator();
					while (iter.hasNext()) {
						ProcessListener listener = (ProcessListener) iter
								.next();
						listener.onStatusChanged(
								8, null);
					}
				}
			}
		} else {
			downloader = SubscribeOfflineTask.create(offlineItems,
					email, ptoken);
			downloader.setListener(this);
			// cancelDownload nulls the engine and queue, so a run started after a stop rebuilds
			// them here. The engine is created first because the queue's channel needs it.
			if (threadPool == null) {
				threadPool = new HttpEngine();
			}
			if (taskQueue == null) {
				taskQueue = new TaskManager();
				taskQueue.setListener(new HttpDataChannel(taskQueue, threadPool));
			}
			taskQueue.submit(downloader);
		}
	}

	public void addListener(ProcessListener listener) {
		if (listeners != null) {
			synchronized (listeners) {
				listeners.add(listener);
			}
		}
	}

	public void stopDownload() {
		// The task and its threads are stopped before listeners hear status 8.
		cancelDownload();
		if (listeners != null) {
			synchronized (listeners) {
				Iterator iter = new LinkedList(listeners).iterator();
				while (iter.hasNext()) {
					ProcessListener listener = (ProcessListener) iter.next();
					listener.onStatusChanged(
							8, null);
				}
			}
		}
	}

	public void removeListener(ProcessListener listener) {
		if (listeners != null) {
			synchronized (listeners) {
				listeners.remove(listener);
			}
		}
	}

	public boolean isDownloading() {
		if (downloader != null) {
			// With no downloader this reports false; otherwise it reports whether the task has not
			// finished.
			return downloader.isFinished() ? false : true;
		}
		return false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		cancelDownload();
		super.onDestroy();
	}

	/** Cancels the downloader and shuts its request threads down. */
	private void cancelDownload() {
		// The downloader reference stays set after cancel, so isDownloading then depends on the
		// task's own finished state.
		if (downloader != null) {
			downloader.cancel();
		}
		if (threadPool != null) {
			threadPool.cancelAll();
			threadPool = null;
		}
		if (taskQueue != null) {
			taskQueue.shutdown();
			taskQueue = null;
		}
	}
}
