/*
 * Dialog button listener that dismisses the dialog and opens its stored URL with an ACTION_VIEW
 * intent started from the cartoon view's context, so the system picks an app that handles it.
 */
package com.netease.pris.hd.book.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenUrlClickListener implements DialogInterface.OnClickListener {
	final CartoonHdPageView cartoonView;
	final String url;
	OpenUrlClickListener(CartoonHdPageView view, String url){
		this.cartoonView = view;
		this.url = url;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		
		Uri uri = Uri.parse(url);
		Intent newIntent = new Intent(Intent.ACTION_VIEW, uri);
		cartoonView.context.startActivity(newIntent);
	}
}
