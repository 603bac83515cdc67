/*
 * PrisCallback that feeds subscription and notification results to a message view and matches
 * requests in two ways. Subscription results count only when removePendingById returns true for
 * the id. They lead to an error dialog, a book or source added toast plus a MainActivity update,
 * or the first error's text. Notification loads and failures count only when the id equals the
 * view's pendingCount. They hide the progress bar and either show the first HTML message in the
 * web view or fall back to the no-network image.
 */
package com.netease.pris.hd.view;

import android.view.View;

import com.netease.activity.util.ErrorDialogs;
import com.netease.activity.util.ToastUtil;
import com.netease.pris.PrisCallback;
import com.netease.pris.atom.PRISNotification;
import com.netease.pris.atom.PRISNotification.PrisMessage;
import com.netease.pris.hd.R;
import com.netease.pris.hd.activity.MainActivity;
import com.netease.pris.protocol.AtomResult;

import java.util.List;

final class MsgDisplayListener extends PrisCallback
{
    final MsgDisplayView view;
    MsgDisplayListener(MsgDisplayView view)
    {
        this.view = view;
    }
    @Override
    public void onStringEvent(final int requestId, final int errorCode,
        final String msg)
    {
        if (this.view.removePendingById(requestId))
        {
            ErrorDialogs.showErrorDialog(this.view.context, errorCode);
        }
    }
    @Override
    public void onProtocolEvent(final int requestId,
        final AtomResult atomResult)
    {
        if (this.view.removePendingById(requestId))
        {
            // The first entry decides the toast: a book entry gives book_added, anything else
            // gives source_added.
            if (atomResult.entries.size() > 0)
            {
                if (atomResult.entries.getFirst().isBookType())
                {
                    ToastUtil.showToast(this.view.context,
                        R.string.book_added);
                }
                else
                {
                    ToastUtil.showToast(this.view.context,
                        R.string.source_added);
                }
                // When getInstance returns null, the update is skipped and only the toast remains.
                MainActivity mainActivity = MainActivity.getInstance();
                if (mainActivity != null)
                {
                    mainActivity.onSubscribeUpdated(atomResult.entries
                        .getFirst());
                }
            }
            else if (atomResult.errors.size() > 0
                && atomResult.errors.getFirst() != null)
            {
                // With no entries, only the first error is shown, and only if it is non-null; a
                // result with neither entries nor errors shows nothing.
                ToastUtil.showToast(this.view.context,
                    atomResult.errors.getFirst().getDesc());
            }
        }
    }
    @Override
    public void onNotificationLoaded(final int requestId,
        final AtomResult atomResult)
    {
        if (requestId != this.view.pendingCount)
        {
            return;
        }
        this.view.progressBar.setVisibility(View.GONE);
        if (atomResult != null && atomResult.feed != null)
        {
            PRISNotification notify = atomResult.feed.getNotification();
            if (notify != null)
            {
                List<PrisMessage> msgList = notify.getMessages();
                if (msgList != null && msgList.size() > 0)
                {
                    // show the first message that carries HTML content
                    for (PrisMessage item : msgList)
                    {
                        String html = item.getXhtmlContent();
                        if (html != null)
                        {
                            this.view.webView.loadDataWithBaseURL(
                                null, html,
                                "text/html", "UTF-8", null);
                            // pageLoaded is set before reportClickIfReady is called, and the loop
                            // stops at this first HTML message, so later ones are ignored.
                            this.view.pageLoaded = true;
                            this.view.reportClickIfReady();
                            break;
                        }
                    }
                }
            }
        }
        // This also covers a null result, feed or notification, or a list with no HTML message; a
        // pageLoaded still true from an earlier load keeps the web view shown.
        if (!this.view.pageLoaded)
        {
            this.view.webView
                .setVisibility(View.GONE);
            this.view.noNetImage
                .setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onNotificationFailed(final int requestId, final int code,
        final String message)
    {
        // Same pendingCount check as onNotificationLoaded, so a stale error cannot hide a newer
        // page.
        if (requestId != this.view.pendingCount)
        {
            return;
        }
        this.view.progressBar.setVisibility(View.GONE);
        this.view.webView.setVisibility(View.GONE);
        this.view.noNetImage.setVisibility(View.VISIBLE);
    }
}
