/*
 * Handles server callbacks for the categories view. Page requests match the single requestId and
 * reset it to -1. On success they store the next-page key and either reload data or hide the
 * footer; on failure they show an error dialog. Subscribe requests live in addedSubIds. Their
 * outcomes show toasts, update the subscribe button and wait indicators, and requery the view's
 * cursor when the result touches its category.
 */
package com.netease.pris.mall.view;

import android.widget.Button;
import android.widget.Toast;

import com.netease.activity.util.ErrorDialogs;
import com.netease.activity.util.ToastUtil;
import com.netease.framework.ThemeHelper;
import com.netease.pris.PrisCallback;
import com.netease.pris.atom.ApiAction;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.mall.view.adapter.AdapterItemInfo;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.storage.SubscribeCache;
import com.netease.pris.util.ResourceUtils;

final class InfoCategorysSubsListener extends PrisCallback {

    final InfoCategorysView view;

    InfoCategorysSubsListener(InfoCategorysView view) {
        this.view = view;
    }

    @Override
    public void onStringEvent(int arg0, int arg1, String arg2) {
        // Removing by value returns true only for a pending task, so the failure toast shows at
        // most once per tracked request.
        if (view.addedSubIds.remove(Integer.valueOf(arg0))) {
            ToastUtil.showToast(view.context,
                    ResourceUtils.getStringId(view.context, "mall_add_fail"),
                    Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onStringFlagEvent(int arg0, int arg1, String arg2, boolean arg3) {
        // Only the single outstanding page request matches. After the reset below, later callbacks
        // with the same id are ignored.
        if (view.requestId == arg0) {
            ErrorDialogs.showErrorDialog(view.getContext(), arg1);
            view.hideFooter();
            view.requestId = -1;
        }
    }

    @Override
    public void onProtocolEvent(int arg0, AtomResult arg1) {
        // A null result only drops the pending id.
        if (arg1 == null) {
            view.addedSubIds.remove(Integer.valueOf(arg0));
            return;
        }
        if (arg1.entries.size() > 0) {
            AtomEntry item = arg1.entries.getFirst();
            // Only the toast depends on the task being tracked. The button and indicator updates
            // below run for any result with entries.
            if (view.addedSubIds.contains(arg0)) {
                ToastUtil.showToast(view.context, item.isBookType() ? ResourceUtils
                        .getStringId(view.context, "mall_add_ok_book")
                        : ResourceUtils.getStringId(view.context,
                                "mall_add_ok"), Toast.LENGTH_SHORT);
            }
            String itemId = item.getId();

            AdapterItemInfo tag = new AdapterItemInfo();
            tag.key = itemId;
            view.subscribedIds.remove(itemId);
            // findViewWithTag compares tags with equals, so finding the button depends on how
            // AdapterItemInfo defines equality for a key-only tag.
            Button viewWithTag = (Button) view.listView.findViewWithTag(tag);
            if (viewWithTag != null) {
                viewWithTag.setBackgroundResource(ThemeHelper.getInstance(
                        view.context)
                        .resolveColor(
                                ResourceUtils.getDrawableId(view.context,
                                        "but_icon_subscribed")));
                viewWithTag.setClickable(false);
                tag.position = ((AdapterItemInfo) viewWithTag.getTag()).position;
            }
            view.setWaitVisible(itemId, false);
            view.setWaitVisibleByTag(itemId, true);

            view.addedSubIds.remove(Integer.valueOf(arg0));

            // categoryName is the same key the load tasks use to query the cache, so the view's
            // cursor is requeried only when this result touches that category.
            if (SubscribeCache.containsUrlHash(arg1, view.categoryName)) {
                if (view.cursor != null) {
                    view.cursor.requery();
                }
            }
        } else if (arg1.errors.size() > 0) {
            // Here only the toast requires a tracked task. The indicator and subscribedIds updates
            // below run for any error result, unlike the boutique listener.
            if (view.addedSubIds.remove(Integer.valueOf(arg0))) {
                ToastUtil.showToast(view.context,
                        arg1.errors.getFirst().getDesc(),
                        android.widget.Toast.LENGTH_SHORT);
            }

            String itemId = arg1.errors.getFirst().getId();
            view.setWaitVisible(itemId, false);
            view.setWaitVisibleByTag(itemId, true);
            view.subscribedIds.remove(arg1.errors.getFirst().getId());
        }

    }

    @Override
    public void onProtocolEventFlag(int arg0, AtomResult arg1, boolean arg2) {

        if (view.requestId == arg0) {
            view.requestId = -1;
            // The first page (arg2 false) reloads data from the cache; a further page only hides
            // the footer. In both cases nextPageKey is then set, even when the link is null.
            if (!arg2) {
                view.reloadData();
            } else {
                view.hideFooter();
            }
            String nextPageKey = arg1.feed.getLinkValue(ApiAction.EPageNext);
            view.nextPageKey = nextPageKey;
        }

    }

    @Override
    public void onSubscribeItemFailed(int arg0, int arg1, String arg2) {
        // A tracked failure with an id resets that item's indicators and drops it from
        // subscribedIds, but the task stays in addedSubIds.
        if (view.addedSubIds.contains(arg0)) {
            if (arg2 != null) {
                view.subscribedIds.remove(arg2);
                view.setWaitVisible(arg2, false);
                view.setWaitVisibleByTag(arg2, true);
            }
        }
    }

}
