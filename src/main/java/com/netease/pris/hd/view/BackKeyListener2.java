/*
 * Key listener that turns a Back key press into a close confirmation on the WriteCommentView.
 */
package com.netease.pris.hd.view;

import android.view.KeyEvent;
import android.view.View;

final class BackKeyListener2 implements View.OnKeyListener {
	
	final WriteCommentView host;

	BackKeyListener2(WriteCommentView host) {
		this.host = host;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the down event calls confirmClose and is consumed, so one press asks once; the
			// up event returns false.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				host.confirmClose();
				ret = true;
			}
		}
		return ret;
	}
	
}
