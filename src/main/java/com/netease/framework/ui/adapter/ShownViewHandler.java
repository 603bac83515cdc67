/*
 * On message code 100, hands the view group carried in the message to the owner's
 * applyScrollState, and skips it when that group is no longer shown.
 */
package com.netease.framework.ui.adapter;

import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

final class ShownViewHandler extends Handler {
	final MultiItemCursorAdapter owner;

	ShownViewHandler(MultiItemCursorAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 100: {
			ViewGroup g = (ViewGroup) msg.obj;
			if(g.isShown())
				owner.applyScrollState(g);
			break;
		}
		}
	}
}
