package com.netease.pris.hd.view;

import com.netease.activity.util.ToastUtil;
import com.netease.note.core.ApiResult;
import com.netease.note.core.MessageCallback;
import com.netease.note.core.RequestInfo;
import com.netease.pris.hd.R;

/**
 * Reports the outcome of a microblog bind and closes the bind view.
 */
final class WeiboBindCallback extends MessageCallback {
    final AccountBindView owner;

    WeiboBindCallback(AccountBindView owner) {
        this.owner = owner;
    }

    @Override
    public void handleResult(int reqId, int reqType, ApiResult result) {
        String message = owner.context.getResources().getString(
                R.string.user_setting_weibo_failture_text)
                + ": "
                + result.errorMessage;
        ToastUtil.showToast(owner.context, message);
        owner.hideBindView();
    }

    @Override
    public void handlePayload(int reqId, int reqType, Object bean) {
        RequestInfo reqInfo = (RequestInfo) bean;
        // Only a retry count of exactly 5 counts as success. Payloads with any other count are
        // ignored.
        if (reqInfo.getRetryCount() == 5) {
            ToastUtil.showToast(owner.context,
                    R.string.user_setting_weibo_successfully_text);
            owner.hideBindView();
        }
    }
}
