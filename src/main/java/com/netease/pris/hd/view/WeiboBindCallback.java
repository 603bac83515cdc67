package com.netease.pris.hd.view;

import android.content.Intent;
import android.net.Uri;

import com.netease.activity.util.ToastUtil;
import com.netease.pris.hd.R;
import com.netease.pris.hd.activity.ActivityStack;
import com.netease.pris.hd.app.ConfigPreferences;
import com.netease.pris.hd.app.PrisHDApp;
import com.netease.pris.util.DeviceInfo;
import com.netease.note.core.ApiResult;
import com.netease.note.core.MessageCallback;
import com.netease.note.core.RequestInfo;

/**
 * Handles bind responses. The task state is read from getRetryCount and values 2 and 5 are handled
 * specially.
 */
final class WeiboBindCallback extends MessageCallback {
    final AccountRetweetBindView owner;

    WeiboBindCallback(AccountRetweetBindView accountbindview) {
        owner = accountbindview;
    }

    @Override
    public void handleResult(int action, int code, ApiResult result) {
        // The failure toast adds the server's error message after the generic text.
        String tip = owner.getResources().getString(R.string.user_setting_weibo_failture_text);
        tip = tip + ": " + result.errorMessage;
        ToastUtil.showToast(owner.getContext(), tip);
        // The activity is refreshed only when the account was not already bound.
        if (!owner.bound) {
            owner.refreshActivity();
        }
    }

    @Override
    public void handlePayload(int action, int code, Object payload) {
        RequestInfo apirequest = (RequestInfo) payload;
        int taskState = apirequest.getRetryCount();
        if (taskState == 2) {
            owner.showWebView(false);
            // The bind callback is kept on the owner. Without it the bind cannot go on, so failure
            // is shown.
            owner.bindCallback = apirequest.getCallback();
            if (owner.bindCallback == null) {
                ToastUtil.showToast(owner.getContext(), R.string.user_setting_weibo_failture_text);
                owner.refreshActivity();
            } else if (owner.accountType == 1 && DeviceInfo.useSystemBrowser()) {
                Uri uri = Uri.parse(owner.bindCallback.url);
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                // FLAG_ACTIVITY_NEW_TASK starts the browser as its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ActivityStack.getInstance().top().startActivity(intent);
            } else {
                owner.webView.loadUrl(owner.bindCallback.url);
            }
        } else if (taskState == 5) {

            ToastUtil.showToast(owner.getContext(), R.string.user_setting_weibo_successfully_text);
            if (owner.bound) {
                if (owner.listener != null) {
                    owner.listener.onComplete();
                }
            } else {
                // For account type -1, the FAV_YOUDAO setting is also set on success.
                if (owner.accountType == -1) {
                    PrisHDApp.getInstance().getSettings().putBoolean(ConfigPreferences.FAV_YOUDAO, true);
                }
                owner.refreshActivity();
            }
        } else {
            owner.showWebView(false);
        }
    }
}
