/*
 * Dialog button listener for the book view that only dismisses its dialog, whichever button was
 * pressed.
 */
package com.netease.pris.hd.book.view;

import android.content.DialogInterface;

final class DismissBookClickListener implements DialogInterface.OnClickListener {
	final BookPageView bookView;
	DismissBookClickListener(BookPageView view){
		this.bookView = view;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
