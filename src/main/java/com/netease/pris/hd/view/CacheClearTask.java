/*
 * Clears either the active or the offline HTTP cache behind a non-cancelable horizontal progress
 * dialog. start keeps a single static instance: it releases any previous one, builds a new one and
 * calls startClear. startClear creates the dialog, a ClearCacheTask progress callback and a
 * Handler, starts the cache scan and deletes the matching cache directory. release drops the
 * static reference, clears pending handler messages, finishes the task and dismisses the dialog.
 * formatDuration turns a count of seconds into the localized "time needed" text.
 */
package com.netease.pris.hd.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.netease.cache2.TrimProgress;
import com.netease.http.cache.CacheManager;
import com.netease.pris.hd.R;
import com.netease.pris.util.FileUtils;
import com.netease.pris.util.StringUtils;
import com.netease.pris.util.Utils;

public class CacheClearTask {

	public static final byte TYPE_ACTIVE_CACHE = 0;

	public static final byte TYPE_OFFLINE_CACHE = 1;

	private static CacheClearTask instance;

	Context context;
	/**
	 * Any value other than TYPE_ACTIVE_CACHE takes the offline branch in startClear.
	 */
	byte type = 0;
	ProgressDialog progressDialog;
	TrimProgress task;
	Handler handler;
	String timeNeedText;
	String hourText;
	String minuteText;
	String secondText;

	private CacheClearTask(Context context, byte type) {
		this.context = context;
		this.type = type;
		timeNeedText = context.getResources().getString(R.string.time_need_text);
		hourText = this.context.getResources().getString(R.string.hour_text);
		minuteText = this.context.getResources().getString(R.string.minute_text);
		secondText = this.context.getResources().getString(R.string.second_text);
	}

	/**
	 * Builds the prefix, then hours, minutes and seconds, skipping zero minute or second parts,
	 * and returns null for zero or negative input. For example, 3725 gives 1 hour, 2 minutes, 5
	 * seconds, and 120 gives just 2 minutes.
	 */
	final String formatDuration(long duration) {
		String retString = null;
		if (duration == 0)
			return retString;
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(timeNeedText);
		if (duration > 0 && duration < 60) {
			stringBuilder.append(duration).append(secondText);
		} else if (duration >= 60 && duration < 3600) {
			int minute = (int) duration / 60;
			int second = (int) duration % 60;
			stringBuilder.append(minute).append(minuteText);
			if (second != 0) {
				stringBuilder.append(second).append(secondText);
			}
		} else if (duration >= 3600) {
			int hour = (int) duration / 3600;
			int leftSeconds = (int) duration % 3600;
			int minute = leftSeconds / 60;
			int second = leftSeconds % 60;
			stringBuilder.append(String.valueOf(hour)).append(hourText);
			if (minute != 0) {
				stringBuilder.append(minute).append(minuteText);
			}
			if (second != 0) {
				stringBuilder.append(second).append(secondText);
			}
		} else {
			return retString;
		}
		return stringBuilder.toString();
	}

	private void startClear() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMax(100);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog
				.setMessage(context.getString(R.string.clear_cache_tip_text,
						context.getString(R.string.clear_cache_before_clear_tip_text)));
		progressDialog.setCancelable(false);
		// The negative button gets a ConfirmClickListener on this task, so the user can stop the
		// clear even though back-cancel is disabled.
		progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, context
				.getString(R.string.common_negative_btn_text),
				new ConfirmClickListener(this));
		task = new ClearCacheTask(this);
		handler = new Handler();
		progressDialog.show();
		// The scan reports progress through task; for the active cache, the data cache directory
		// is deleted only when external storage is available.
		if (type == TYPE_ACTIVE_CACHE) {
			CacheManager.getActiveCache().startScan(task, 0L, true);
			if (Utils.isExternalStorageAvailable())
				FileUtils.deleteDirectory(CacheManager
						.getDataCacheDir());
		} else {
			CacheManager.getOffCache().startScan(task, 0L, true);
			FileUtils.deleteDirectory(CacheManager.getOffCacheDir());
		}
	}

	/**
	 * Only one clear runs at a time: a running instance has its dialog dismissed and its task
	 * finished before the new one starts.
	 */
	public static void start(Context context, byte type) {
		if (instance != null) {
			instance.release();
			instance = null;
		}
		instance = new CacheClearTask(context, type);
		instance.startClear();
	}

	final void release() {
		instance = null;
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		if (task != null)
			task.finish();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

}
