/*
 * Drives the account bind flow for an AccountBindBase, acting only on messages whose request type
 * equals owner.requestId. A result message hides the bind layout and toasts the failure text
 * followed by the error message. A payload message carries a RequestInfo whose retry count picks
 * the step: 2 starts authorization, 5 finishes the bind, and any other value calls
 * showWebView(true, false).
 */
package com.netease.pris.hd.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.netease.note.core.ApiResult;
import com.netease.note.core.MessageCallback;
import com.netease.note.core.RequestInfo;
import com.netease.activity.util.ToastUtil;
import com.netease.pris.hd.R;
import com.netease.pris.util.DeviceInfo;

final class WeiboBindCallback2 extends MessageCallback {
	
	final AccountBindBase owner;

	WeiboBindCallback2(AccountBindBase owner) {
		this.owner = owner;
	}

	@Override
	public void handleResult(int requestType, int messageType, ApiResult result) {
		if (owner.requestId == requestType) {
			owner.bindLayout.setVisibility(View.GONE);
			String message = owner.context.getResources().getString(R.string.user_setting_weibo_failture_text)+": "+result.errorMessage;
			ToastUtil.showToast(owner.context, message);
		}
	}

	@Override
	public void handlePayload(int requestType, int messageType, Object payload) {
		if (owner.requestId == requestType) {
			RequestInfo info = (RequestInfo) payload;
			// With count 2 the auth callback is stored on the owner. A null callback only shows an
			// error toast. Bind type 1 on a device set to use the system browser opens the URL in
			// the stock browser activity. Otherwise the embedded web view loads the URL.
			if (info.getRetryCount() == 2) {
				owner.showWebView(true, true);
				owner.authCallback = info.getCallback();
				if (owner.authCallback == null) {
					String message = "error: " + owner.context.getResources().getString(R.string.user_setting_weibo_failture_text);
					ToastUtil.showToast(owner.context, message);
				} else if (owner.bindType == 1
						&& DeviceInfo.useSystemBrowser()) {
					Uri uri = Uri.parse(owner.authCallback.url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.setClassName("com.android.browser",
							"com.android.browser.BrowserActivity");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						owner.context.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						owner.webView.loadUrl(owner.authCallback.url);
					}
				} else {
					owner.webView.loadUrl(owner.authCallback.url);
				}
			} else if (info.getRetryCount() == 5) {
				String message = "绑定成功：" + owner.context.getResources().getString(R.string.user_setting_weibo_successfully_text);
				Log.e("AppendRessBindBase", message);
				owner.bindLayout.setVisibility(View.GONE);
				owner.onBindFinished();
			} else {
				owner.showWebView(true, false);
			}
		}
	}
}
