/*
 * Schedules, cancels and handles a daily wake-up alarm that starts this service at the hour and
 * minute saved in OfflineDownloadDialog; each start asks OfflineEventDispatcher for a run if the
 * download is still enabled, then stops the service. Scheduling and cancelling build the same
 * PendingIntent, so the cancel matches the scheduled alarm.
 */
package com.netease.pris.hd.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.netease.pris.hd.view.OfflineDownloadDialog;

import java.util.Calendar;

/**
 * The scheduled offline download: an alarm at the time chosen in OfflineDownloadDialog starts this
 * service once a day, and it starts a download run.
 */
public class PRISServiceOfflineDownload extends Service {

	static PendingIntent alarmIntent(Context context) {
		return PendingIntent.getService(context, 0, new Intent(context, PRISServiceOfflineDownload.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static void scheduleAutoDownload(Context context) {
		int hour = OfflineDownloadDialog.getSavedHour();
		int minute = OfflineDownloadDialog.getSavedMinute();
		// A negative saved hour or minute means no time is chosen, so nothing is scheduled.
		if (hour < 0 || minute < 0) {
			return;
		}
		Calendar at = Calendar.getInstance();
		at.set(Calendar.HOUR_OF_DAY, hour);
		at.set(Calendar.MINUTE, minute);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		// A time at or before now moves to the next day: at 21:00 with 20:30 saved, the first
		// alarm fires at 20:30 tomorrow.
		if (at.getTimeInMillis() <= System.currentTimeMillis()) {
			at.add(Calendar.DAY_OF_MONTH, 1);
		}
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
				alarmIntent(context));
	}

	public static void cancelScheduleAutoDownload(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(alarmIntent(context));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (OfflineDownloadDialog.isDownloadEnabled()) {
			OfflineEventDispatcher.getInstance(this).startDownload();
		}
		// The run goes on in OfflineDownloadService, which the dispatcher binds on the application
		// context.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
