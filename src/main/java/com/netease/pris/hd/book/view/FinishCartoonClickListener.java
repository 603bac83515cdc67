/*
 * Dialog button listener that dismisses the dialog and then finishes the current cartoon reading
 * activity, when an instance exists, so any button closes the reader.
 */
package com.netease.pris.hd.book.view;

import android.content.DialogInterface;

import com.netease.pris.hd.book.activity.ReadCartoonActivity;

final class FinishCartoonClickListener implements DialogInterface.OnClickListener {
	final CartoonHdPageView cartoonView;
	FinishCartoonClickListener(CartoonHdPageView view){
		this.cartoonView = view;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (ReadCartoonActivity.getInstance() != null) {
			ReadCartoonActivity.getInstance().finish();
		}
	}
}
