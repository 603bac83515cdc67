/*
 * Dialog key listener that consumes every Back key event, so Back cannot close the dialog, and
 * lets other keys pass.
 */
package com.netease.activity.util;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return KeyEvent.KEYCODE_BACK == keyCode;
	}
}
