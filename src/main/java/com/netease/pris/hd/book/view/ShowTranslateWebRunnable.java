/*
 * Shows a dictionary popup for the given string: DictionaryLinks.buildDictionaryUrl turns it into
 * an address, which loads into a popup web view shown centred over the book view; nothing appears
 * if either string is empty.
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

final class ShowTranslateWebRunnable implements Runnable {
	final BookPageView bookView;
	final String url;
	ShowTranslateWebRunnable(BookPageView view, String url){
		this.bookView = view;
		this.url = url;
	}
	@Override
	public void run() {
		if (!TextUtils.isEmpty(url)) {
			String translateUrl = DictionaryLinks.buildDictionaryUrl(bookView.context, url);
			if (!TextUtils.isEmpty(translateUrl)) {
				View content = LayoutInflater.from(bookView.context).inflate(R.layout.translate_popu, null);
				TranslateWebview webview = (TranslateWebview) content.findViewById(R.id.webview);
				// Unlike the translate popup, this page runs JavaScript, and LinkBlockingWebClient
				// keeps taps on its links from navigating the popup away.
				webview.getSettings().setJavaScriptEnabled(true);
				webview.setWebViewClient(new LinkBlockingWebClient(this));
				webview.loadUrl(translateUrl);
				PopupWindow popupWindow = new PopupWindow(content, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				// The background drawable lets the focusable popup be dismissed by outside touches
				// and the back key.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.setFocusable(true);
				popupWindow.showAtLocation(bookView, Gravity.CENTER, 0, 0);
			}
		}
	}
}
