/*
 * Dialog button listener that dismisses the dialog and opens its stored URL with an ACTION_VIEW
 * intent started from the book view's context, so the system picks an app that handles it.
 */
package com.netease.pris.hd.book.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenBookUrlClickListener implements DialogInterface.OnClickListener {
	final BookPageView bookView;
	final String url;
	OpenBookUrlClickListener(BookPageView view, String url){
		this.bookView = view;
		this.url = url;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		
		Uri uri = Uri.parse(url);
		Intent newIntent = new Intent(Intent.ACTION_VIEW, uri);
		bookView.context.startActivity(newIntent);
	}
}
