/*
 * Dialog button listener that dismisses the dialog and then finishes the current reading activity,
 * if an instance exists.
 */
package com.netease.pris.hd.book.view;

import android.content.DialogInterface;

import com.netease.pris.hd.book.activity.ReadBookActivity;

final class FinishBookClickListener implements DialogInterface.OnClickListener {
	final BookPageView bookView;
	FinishBookClickListener(BookPageView view){
		this.bookView = view;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (ReadBookActivity.getInstance() != null) {
			ReadBookActivity.getInstance().finish();
		}
	}
}
