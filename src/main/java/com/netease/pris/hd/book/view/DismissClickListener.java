/*
 * Dialog button listener for the cartoon view that only dismisses its dialog, whichever button was
 * pressed.
 */
package com.netease.pris.hd.book.view;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	final CartoonHdPageView cartoonView;
	DismissClickListener(CartoonHdPageView view){
		this.cartoonView = view;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
