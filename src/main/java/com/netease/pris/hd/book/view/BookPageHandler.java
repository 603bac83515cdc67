/*
 * Handles delayed messages for the book view on the creating thread's looper: what 0 calls
 * hideMarkYesTip and what 1 calls hideEdgesIfToolBarHidden on the reading activity, if an instance
 * exists; other codes are ignored.
 */
package com.netease.pris.hd.book.view;

import android.os.Handler;
import android.os.Message;

import com.netease.pris.hd.book.activity.ReadBookActivity;

final class BookPageHandler extends Handler {
	
	final BookPageView bookView;
	
	BookPageHandler(BookPageView view){
		this.bookView = view;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			if (ReadBookActivity.getInstance() != null) {
				ReadBookActivity.getInstance().hideMarkYesTip();
			}
			break;
		case 1:
			if (ReadBookActivity.getInstance() != null) {
				ReadBookActivity.getInstance().hideEdgesIfToolBarHidden();
			}
			break;
		}
	}
}
