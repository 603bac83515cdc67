/*
 * Result callback for an account-binding page; each handler first ignores messages whose requestId
 * differs from the view's current one. Every matching API result is treated as failure: the view
 * closes and a toast shows the failure text with the error message. A payload is a RequestInfo
 * whose retry count marks the stage. The bind url is then opened in the stock browser or the
 * view's web view, a bind success closes the view and notifies its listener, and any other stage
 * calls showWebView(true, false).
 */
package com.netease.pris.hd.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.netease.activity.util.ToastUtil;
import com.netease.note.core.ApiResult;
import com.netease.note.core.MessageCallback;
import com.netease.note.core.RequestInfo;
import com.netease.pris.hd.R;
import com.netease.pris.util.DeviceInfo;

final class InfoBindCallback extends MessageCallback
{
    final InfoCustomBindView view;
    InfoBindCallback(InfoCustomBindView view)
    {
        this.view = view;
    }
    @Override
    public void handleResult(final int requestId, final int resultCode,
        final ApiResult result)
    {
        if (this.view.requestId != requestId)
        {
            return;
        }
        this.view.onBackPressed();
        String success = this.view.pageContext.getResources().getString(
            R.string.user_setting_weibo_failture_text);
        String error = success + ": " + result.errorMessage;
        ToastUtil.showToast(this.view.pageContext, error);

    }
    @Override
    public void handlePayload(final int requestId, final int resultCode,
        final Object payload)
    {
        if (this.view.requestId != requestId)
        {
            return;
        }
        RequestInfo info = (RequestInfo) payload;
        // getRetryCount is read here as a stage code, not as a count.
        if (info.getRetryCount() == 2)
        {// 2 代表url加载成功
            view.showWebView(true, true);
            // bindHandler supplies the url to load; when getCallback returns null, nothing is
            // loaded and only an error toast appears.
            view.bindHandler = info.getCallback();
            if (view.bindHandler == null)
            {
                String error = "error: "
                    + view.pageContext
                        .getResources()
                        .getString(
                            R.string.user_setting_weibo_failture_text);
                ToastUtil.showToast(view.pageContext, error);
            }
            else if (this.view.bindType == 1 && DeviceInfo.useSystemBrowser())
            {
                // Only bind type 1, on devices where DeviceInfo.useSystemBrowser is true, goes to
                // the stock browser, named by explicit class; FLAG_ACTIVITY_NEW_TASK lets the
                // start succeed from a context that is not an Activity.
                Uri uri = Uri.parse(view.bindHandler.url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setClassName("com.android.browser",
                    "com.android.browser.BrowserActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try
                {
                    this.view.pageContext.startActivity(intent);
                }
                catch (ActivityNotFoundException e)
                {
                    // If that browser activity is absent, the url loads in the view's own web view
                    // instead.
                    view.webView.loadUrl(view.bindHandler.url);
                }
            }
            else
            {
                view.webView.loadUrl(view.bindHandler.url);
            }
        }
        else if (info.getRetryCount() == 5)
        { //5 代表已经绑定成功
            Log.e(InfoCustomBindView.TAG, "绑定成功："
                + view.pageContext.getResources().getString(
                    R.string.user_setting_weibo_successfully_text));
            // 处理当前view的隐藏
            view.onBackPressed();
            // 处理上一个view的回调
            if (view.listener != null)
            {
                // Runs after the view has closed, and is skipped when no listener is set.
                view.listener.onIndexChanged(view.bindType);
            }
        }
        else
        {
            view.showWebView(true, false);
        }
    }
}
