package com.netease.pris.heartbeat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.SparseArray;

/**
 * The scheduler on the AlarmManager: each task has a record whose alarm broadcast runs a
 * {@link HeartBeatRunner}, which asks the task for its next interval and reschedules or cancels
 * the record.
 */
public class AndroidHeartBeatService extends BroadcastReceiver implements HeartBeatScheduler {
	private static final String ACTION = "com.netease.pris.heartbeat.BEAT";
	private static final String EXTRA_ID = "id";

	private final Context context;
	private final AlarmManager alarmManager;
	final PowerManager.WakeLock wakeLock;
	/** the records by the id their alarm intent carries */
	private final SparseArray<HeartBeatRecord> records = new SparseArray<HeartBeatRecord>();
	/** ids stay unique in the process, so the alarms of two schedulers never match */
	private static int lastId;

	public AndroidHeartBeatService(Context context) {
		this.context = context.getApplicationContext();
		alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
		wakeLock = ((PowerManager) this.context.getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "HeartBeat");
	}

	private HeartBeatRecord find(HeartBeatTask task) {
		for (int i = 0; i < records.size(); i++) {
			if (records.valueAt(i).task == task) {
				return records.valueAt(i);
			}
		}
		return null;
	}

	@Override
	public void scheduleHeartBeat(HeartBeatTask task, long initialDelay) {
		if (find(task) != null) {
			return;
		}
		if (records.size() == 0) {
			context.registerReceiver(this, new IntentFilter(ACTION));
		}
		HeartBeatRecord record = new HeartBeatRecord();
		record.task = task;
		int id = ++lastId;
		Intent intent = new Intent(ACTION).setPackage(context.getPackageName()).putExtra(EXTRA_ID, id);
		record.pendingIntent = PendingIntent.getBroadcast(context, id, intent, 0);
		records.put(id, record);
		scheduleRecord(record, initialDelay);
	}

	@Override
	public boolean isScheduled(HeartBeatTask task) {
		return find(task) != null;
	}

	@Override
	public void cancelHeartBeat(HeartBeatTask task) {
		HeartBeatRecord record = find(task);
		if (record != null) {
			cancelRecord(record);
		}
	}

	@Override
	public void rescheduleHeartBeat(HeartBeatTask task, long initialDelay) {
		HeartBeatRecord record = find(task);
		if (record == null) {
			scheduleHeartBeat(task, initialDelay);
		} else {
			scheduleRecord(record, initialDelay);
		}
	}

	void scheduleRecord(HeartBeatRecord record, long delay) {
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay,
				record.pendingIntent);
	}

	void cancelRecord(HeartBeatRecord record) {
		alarmManager.cancel(record.pendingIntent);
		int index = records.indexOfValue(record);
		if (index >= 0) {
			records.removeAt(index);
			if (records.size() == 0) {
				context.unregisterReceiver(this);
			}
		}
	}

	/** An alarm went off: the runner of its record beats and reschedules it. */
	@Override
	public void onReceive(Context context, Intent intent) {
		HeartBeatRecord record = records.get(intent.getIntExtra(EXTRA_ID, 0));
		if (record != null) {
			new HeartBeatRunner(this, record).run();
		}
	}
}
