/*
 * Shows a translation popup for the given string: DictionaryLinks.buildTranslateUrl turns it into
 * an address, which is loaded into the popup's web view, and the popup is shown centred over the
 * book view.
 */
package com.netease.pris.hd.book.view;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.netease.pris.hd.R;
import com.netease.pris.hd.view.TranslateWebview;
import com.netease.pris.protocol.DictionaryLinks;

final class ShowTranslateRunnable implements Runnable {
	final BookPageView bookView;
	final String url;
	ShowTranslateRunnable(BookPageView view, String url){
		this.bookView = view;
		this.url = url;
	}
	@Override
	public void run() {
		// Nothing is shown when either the input or the built address is empty.
		if (!TextUtils.isEmpty(url)) {
			String translateUrl = DictionaryLinks.buildTranslateUrl(bookView.context, url);
			if (!TextUtils.isEmpty(translateUrl)) {
				View content = LayoutInflater.from(bookView.context).inflate(R.layout.translate_popu, null);
				TranslateWebview webview = (TranslateWebview) content.findViewById(R.id.webview);
				webview.loadUrl(translateUrl);
				PopupWindow popupWindow = new PopupWindow(content, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				// A background drawable, even an empty one, lets a focusable PopupWindow close on
				// outside touches and the back key on older platform versions.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.setFocusable(true);
				popupWindow.showAtLocation(bookView, Gravity.CENTER, 0, 0);
			}
		}
	}
}
