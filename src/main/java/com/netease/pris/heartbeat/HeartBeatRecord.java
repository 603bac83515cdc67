package com.netease.pris.heartbeat;

import android.app.PendingIntent;

/**
 * internal data structure for tracking the task and its pending intent
 */
class HeartBeatRecord {
	/**
	 * One task with its pending intent; both fields are public and mutable.
	 */
	public HeartBeatTask task;
	public PendingIntent pendingIntent;
}
