/*
 * Handles replies to an unbind request. A failure result shows the error text, and state 5 shows
 * the success text. Both paths end in owner.onBindClicked, while any other state does nothing.
 */
package com.netease.pris.hd.view;

import android.content.res.Resources;

import com.netease.activity.util.ToastUtil;
import com.netease.pris.hd.R;
import com.netease.note.core.ApiResult;
import com.netease.note.core.MessageCallback;
import com.netease.note.core.RequestInfo;

final class WeiboUnbindCallback extends MessageCallback {
    final AccountRetweetBindView owner;

    WeiboUnbindCallback(AccountRetweetBindView accountbindview) {
        owner = accountbindview;
    }

    @Override
    public void handleResult(int action, int code, ApiResult result) {
        Resources resources = owner.context.getResources();
        String tip = resources.getString(R.string.user_setting_weibo_failture_text);
        tip = tip + ": " + result.errorMessage;
        ToastUtil.showToast(owner.context, tip);
        owner.onBindClicked();
    }

    @Override
    public void handlePayload(int action, int code, Object payload) {
        RequestInfo apirequest = (RequestInfo) payload;
        int taskState = apirequest.getRetryCount();

        if (taskState == 5) {
            ToastUtil.showToast(owner.context, R.string.user_setting_weibo_successfully_text);
            owner.onBindClicked();
        }
    }
}
