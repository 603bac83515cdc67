/*
 * Reports the result of a bind login request to the user through the InfoCustomBindYoudaoView
 * owner. The messaging layer calls handleResult with an ApiResult, shown as a failure toast with
 * its error message, or handlePayload with a RequestInfo, shown as success under one condition.
 * Both read the owner's context for toasts and hide its progress indicator.
 */
package com.netease.pris.hd.view;

import com.netease.activity.util.ToastUtil;
import com.netease.note.core.ApiResult;
import com.netease.note.core.MessageCallback;
import com.netease.note.core.RequestInfo;
import com.netease.pris.hd.R;

final class BindLoginCallback extends MessageCallback
{

    @Override
    public void handleResult(int requestId, int actionType, ApiResult result)
    {
        // The text is the localized failure prefix joined by ": " to the result's errorMessage.
        String message = owner.context.getResources().getString(R.string.user_setting_weibo_failture_text) + ": " + result.errorMessage;
  
        ToastUtil.showToast(owner.context, message);
        
        // Both outcomes call hideProgress, so it runs after a failure as well as after a
        // success.
        owner.hideProgress();
    }

    @Override
    public void handlePayload(int requestId, int actionType, Object payload)
    {
        // The payload is assumed to be a RequestInfo; any other type throws ClassCastException
        // here.
        RequestInfo info = (RequestInfo)payload;
        // Only a retry count of exactly 5 shows success; any other payload changes neither the
        // toast nor the progress indicator.
        if (info.getRetryCount() == 5)
        {
            ToastUtil.showToast(owner.context, R.string.user_setting_weibo_successfully_text);
            owner.hideProgress();
        }
    }
    
    BindLoginCallback(final InfoCustomBindYoudaoView owner)
    {
        this.owner = owner;
    }

    final InfoCustomBindYoudaoView owner;
}
