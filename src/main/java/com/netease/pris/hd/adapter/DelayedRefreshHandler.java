/*
 * Handles a REFRESH_MESSAGE by applying the adapter's scrolling state to the ViewGroup carried in
 * msg.obj, skipping groups no longer shown.
 */
package com.netease.pris.hd.adapter;

import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

final class DelayedRefreshHandler extends Handler {

	final MultiItemListAdapter adapter;

	DelayedRefreshHandler(MultiItemListAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MultiItemListAdapter.REFRESH_MESSAGE: {
			ViewGroup v = (ViewGroup) msg.obj;
			// The group may have left the screen during the delay.
			if (v.isShown()) {
				adapter.applyScrollingState(v);
			}
			break;
		}

		}
	}
}
