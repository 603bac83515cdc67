/*
 * Handles the delayed refresh message, code 100, by asking the adapter to refresh the carried view
 * group's children, and drops it if that group is no longer shown.
 */
package com.netease.framework.ui.adapter;

import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

final class CursorAdapterHandler extends Handler {
	final MultiItemCursorAdapter2 adapter;

	CursorAdapterHandler(MultiItemCursorAdapter2 adapter) {
		this.adapter = adapter;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 100: {
			ViewGroup g = (ViewGroup) msg.obj;
			if(g.isShown())
				adapter.refreshChildren(g);
			break;
		}
		}
	}
}
