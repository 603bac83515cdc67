/*
 * Handles replies to a bind request in one of two modes: for the account view in owner, or for a
 * YoudaoBindView that only reports the outcome. The request state comes from getRetryCount. State
 * 2 delivers the authorization callback to open, and state 5 reports success. A failure result
 * shows the error text in both modes.
 */
package com.netease.pris.hd.view;

import android.content.ActivityNotFoundException;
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

final class WeiboBindCallback extends MessageCallback {
    final AccountRetweetBindView owner;

    /** The bind form that only reports the outcome and closes itself (set instead of owner). */
    final YoudaoBindView bindView;

    WeiboBindCallback(AccountRetweetBindView accountbindview) {
        owner = accountbindview;
        bindView = null;
    }

    WeiboBindCallback(YoudaoBindView bindView) {
        owner = null;
        this.bindView = bindView;
    }

    @Override
    public void handleResult(int action, int code, ApiResult result) {
        // In form mode, a failure closes the form after the toast.
        if (bindView != null) {
            String message = bindView.context.getResources().getString(
                    R.string.user_setting_weibo_failture_text)
                    + ": "
                    + result.errorMessage;
            ToastUtil.showToast(bindView.context, message);
            bindView.hideBindView();
            return;
        }
        String tip = owner.getResources().getString(R.string.user_setting_weibo_failture_text);
        tip = tip + ": " + result.errorMessage;
        ToastUtil.showToast(owner.getContext(), tip);
        // The activity is refreshed after a failure only when the account is not already bound.
        if (!owner.bound) {
            owner.refreshActivity();
        }
    }

    @Override
    public void handlePayload(int action, int code, Object payload) {
        RequestInfo apirequest = (RequestInfo) payload;
        int taskState = apirequest.getRetryCount();
        if (bindView != null) {
            // The form ignores every state except 5.
            if (taskState == 5) {
                ToastUtil.showToast(bindView.context,
                        R.string.user_setting_weibo_successfully_text);
                bindView.hideBindView();
            }
            return;
        }
        // State 2 carries the callback whose url starts authorization. A missing callback counts
        // as a failure.
        if (taskState == 2) {
            owner.showWebView(false);
            owner.bindCallback = apirequest.getCallback();
            if (owner.bindCallback == null) {
                ToastUtil.showToast(owner.getContext(), R.string.user_setting_weibo_failture_text);
                owner.refreshActivity();
            } else if (owner.accountType == 1 && DeviceInfo.useSystemBrowser()) {
                Uri uri = Uri.parse(owner.bindCallback.url);
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    ActivityStack.getInstance().top().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    owner.webView.loadUrl(owner.bindCallback.url);
                }
            } else {
                owner.webView.loadUrl(owner.bindCallback.url);
            }
        } else if (taskState == 5) {

            ToastUtil.showToast(owner.getContext(), R.string.user_setting_weibo_successfully_text);
            // On success, a bound account only refreshes its listener. An unbound one refreshes
            // the activity, and for account type -1 it first stores true under FAV_YOUDAO.
            if (owner.bound) {
                if (owner.listener != null) {
                    owner.listener.refresh();
                }
            } else {
                if (owner.accountType == -1) {
                    PrisHDApp.getInstance().getConfigCache().putBoolean(ConfigPreferences.FAV_YOUDAO, true);
                }
                owner.refreshActivity();
            }
        } else {
            // Any state other than 2 or 5 only hides the web view.
            owner.showWebView(false);
        }
    }
}
