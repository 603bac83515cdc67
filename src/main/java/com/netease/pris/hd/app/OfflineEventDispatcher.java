/*
 * Single app-wide object that binds OfflineDownloadService when a run is asked for, registers
 * itself as that service's listener and relays each status change to the screens' listeners. A
 * startDownload made before the service connects is remembered and performed in
 * onServiceConnected. stop ends the run, unbinds and drops the service, and the constructor hands
 * stop to PrisHDApp so exitApp can reach it.
 */
package com.netease.pris.hd.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.netease.pris.offline.ProcessListener;

import java.util.LinkedList;

/**
 * Binds OfflineDownloadService for the screens and relays its status to their listeners.
 */
public class OfflineEventDispatcher implements ServiceConnection, ProcessListener {

	private static OfflineEventDispatcher instance;

	private final Context context;
	private final LinkedList listeners = new LinkedList();
	private OfflineDownloadService service;
	private boolean bound;
	private boolean startPending;

	public static synchronized OfflineEventDispatcher getInstance(Context context) {
		if (instance == null) {
			// Holds the application context, so the singleton keeps no screen alive.
			instance = new OfflineEventDispatcher(context.getApplicationContext());
		}
		return instance;
	}

	private OfflineEventDispatcher(Context context) {
		this.context = context;
		PrisHDApp.getInstance().offlineStopper = new Runnable() {
			public void run() {
				stop();
			}
		};
	}

	public void addListener(ProcessListener listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void removeListener(ProcessListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/** Binds the service if needed, then starts a download run. */
	public void startDownload() {
		if (service != null) {
			service.startDownload();
		} else {
			// Calls made before the connection only set this flag; bind checks bound, so they bind
			// once and onServiceConnected starts one run.
			startPending = true;
			bind();
		}
	}

	private void bind() {
		if (!bound) {
			// The bindService result is kept, so a failed bind leaves bound false and the next
			// startDownload tries again.
			bound = context.bindService(new Intent(context, OfflineDownloadService.class), this,
					Context.BIND_AUTO_CREATE);
		}
	}

	/** Stops any run and lets the service go. */
	public void stop() {
		if (service != null) {
			service.stopDownload();
			// Unregistering before dropping the reference keeps the old service from relaying
			// status here.
			service.removeListener(this);
			service = null;
		}
		if (bound) {
			context.unbindService(this);
			bound = false;
		}
	}

	public void onServiceConnected(ComponentName name, IBinder binder) {
		service = ((DownloadBinder) binder).getService();
		service.addListener(this);
		if (startPending) {
			startPending = false;
			service.startDownload();
		}
	}

	public void onServiceDisconnected(ComponentName name) {
		service = null;
		bound = false;
	}

	public int onStatusChanged(int status, Object data) {
		Object[] copy;
		synchronized (listeners) {
			// Listeners are copied under the lock and called outside it, so one may add or remove
			// itself from inside its callback.
			copy = listeners.toArray();
		}
		for (int i = 0; i < copy.length; i++) {
			((ProcessListener) copy[i]).onStatusChanged(status, data);
		}
		return 0;
	}
}
