/*
 * Click handler for the warning dialog's refresh button. A positive click calls
 * UpdateHelper.checkUpdateNotify with the stored context and true, and every click dismisses the
 * dialog.
 */
package com.netease.activity.util;

import android.content.Context;
import android.content.DialogInterface;

import com.netease.update.UpdateHelper;

final class ErrorRetryListener implements DialogInterface.OnClickListener {
	final Context context;
	
	ErrorRetryListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			UpdateHelper.checkUpdateNotify(context, true);
		}
		dialog.dismiss();
	}
}
