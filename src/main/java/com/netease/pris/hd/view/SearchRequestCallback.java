/*
 * Sends asynchronous search, add-source and subscribe results back to the owning search view.
 * Search responses are matched against searchTaskId and add-source responses against
 * addSourceTaskId, and each id is reset to -1 once handled. Subscribe responses are matched
 * against addedSubscribeIds and removed from it. Responses whose ids do not match are ignored as
 * stale. Successful loads store the next-page link in keyword or tagFilter, which
 * SearchScrollListener uses to fetch more.
 */
package com.netease.pris.hd.view;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.netease.activity.util.ToastUtil;
import com.netease.framework.ThemeHelper;
import com.netease.pris.PrisCallback;
import com.netease.pris.atom.ApiAction;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.FeedType;
import com.netease.pris.hd.R;
import com.netease.pris.hd.app.PrisHDApp;
import com.netease.pris.mall.view.adapter.AdapterItemInfo;
import com.netease.pris.protocol.AtomResult;

final class SearchRequestCallback extends PrisCallback {
    final InfoCustomSelfSearchView owner;

    SearchRequestCallback(InfoCustomSelfSearchView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onSearchFailed(int requestId, int tipsID, FeedType type, String error, boolean bNet) {
        // A failed search hides all four result areas; a failed next page (bNet, which
        // onSearchLoaded passes on as more) keeps the results already shown. A null error falls
        // back to the generic failure text.
        if (owner.searchTaskId == requestId) {
            // -1 marks that no search is pending.
            owner.searchTaskId = -1;
            if (error == null) {
                ToastUtil.showToast(owner.context, owner.context.getResources().getString(
                        R.string.search_fail));
            } else {
                ToastUtil.showToast(owner.context, error);
            }
            owner.loadingLayout.setVisibility(View.GONE);
            owner.noContentLayout.setVisibility(View.GONE);
            owner.invalidQqLayout.setVisibility(View.GONE);
            if (!bNet) {
                owner.resultListView.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public void onStringEvent(int requestId, int error, String errstring) {
        // Boxing selects remove(Object), so the id is removed by value and never used as a
        // position. It returns true only if the id was pending, so the toast shows at most once
        // per request.
        boolean removeResult = owner.addedSubscribeIds.remove(Integer.valueOf(requestId));

        if (removeResult) {
            ToastUtil.showToast(PrisHDApp.getInstance(),
                    com.netease.pris.hd.R.string.mall_add_fail);
        }
    }
    @Override
    public void onStringFlagEvent(int requestId, int error, String errstring,
            boolean bNet) {
        // If errstring is null, the toast falls back to a generic list-load failure text.
        if (owner.addSourceTaskId == requestId) {
            owner.hideProgress();
            owner.addSourceTaskId = -1;

            if (errstring == null) {
                ToastUtil.showToast(owner.context, owner.context
                        .getString(R.string.append_ress_get_list_fail));
            } else {
                ToastUtil.showToast(owner.context, errstring);
            }

        }
    }
    @Override
    public void onSearchLoaded(int requestId, FeedType type, AtomResult result, boolean bNet) {
        if (owner.searchTaskId == requestId) {
            owner.searchTaskId = -1;
            // result and its feed are dereferenced here, so both must be non-null. A non-null
            // keyword lets SearchScrollListener continue this search.
            owner.keyword = result.feed.getLinkValue(ApiAction.EPageNext);
            owner.onSearchResult(requestId, result, bNet);

            // The keyboard is hidden only after a matching result has arrived.
            InputMethodManager imm = (InputMethodManager)owner.context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(owner.searchEdit.getWindowToken(), 0);
        }
    }
    @Override
    public void onProtocolEvent(int tipsID, AtomResult result) {
        // A null result only stops tracking the id and updates no row.
        if (owner.addedSubscribeIds != null && owner.addedSubscribeIds.contains(tipsID)) {
            if (result == null) {
                owner.addedSubscribeIds.remove(Integer.valueOf(tipsID));
                return;
            }

            if (result.entries.size() > 0) {
                AtomEntry entry = result.entries.getFirst();

                if (owner.addedSubscribeIds.contains(tipsID)) {
                    ToastUtil.showToast(owner.context, entry.isBookType() ? R.string.mall_add_ok_book
                            : R.string.mall_add_ok);
                }
                // The first entry's id names the row to update: its wait view is hidden, its tag
                // view shown, and its subscribe button, if found, gets the subscribed look and
                // becomes unclickable.
                String id = entry.getId();

                AdapterItemInfo itemInfo = new AdapterItemInfo();
                itemInfo.key = id;
                owner.subscribedSet.remove(id);
                // findViewWithTag compares tags with equals, so the match depends on how
                // AdapterItemInfo.equals treats an item that holds only key.
                Button view = (Button) owner.resultListView.findViewWithTag(itemInfo);
                if (view != null) {
                    view.setBackgroundResource(ThemeHelper.getInstance(owner.context).resolveColor(R.drawable.but_icon_subscribed));
                    view.setClickable(false);
                    itemInfo.position = ((AdapterItemInfo)view.getTag()).position;
                }
                owner.setWaitViewVisible(id, false);
                owner.setTagViewVisible(id, true);
                // The id is dropped before the status task starts, so a later event with the same
                // id is ignored.
                owner.addedSubscribeIds.remove(Integer.valueOf(tipsID));

                new SubscribeStatusTask(owner).execute(entry);
            } else if (result.errors.size() > 0) {
                // The toast and row reset happen only if the id was still tracked, so they run
                // once per request.
                boolean removeResult = owner.addedSubscribeIds.remove(Integer.valueOf(tipsID));

                if (removeResult) {
                    ToastUtil.showToast(owner.context, result.errors.getFirst().getDesc());
                    String  id = result.errors.getFirst().getId();
                    owner.setWaitViewVisible(id, false);
                    owner.setTagViewVisible(id, true);
                    owner.subscribedSet.remove(result.errors.getFirst().getId());
                }
            }
        }
    }
    @Override
    public void onProtocolEventFlag(int tipsID, AtomResult result, boolean bNet) {
        try {
            // If result or its feed is null, the exception is caught after addSourceTaskId is
            // reset, and hideProgress is not reached.
            if (owner.addSourceTaskId == tipsID) {
                owner.addSourceTaskId = -1;
                owner.onSearchResult(tipsID, result, bNet);
                // tagFilter becomes the next-page link that SearchScrollListener later requests
                // with getNextPage.
                owner.tagFilter = result.feed.getLinkValue(ApiAction.EPageNext);
                owner.hideProgress();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onSubscribeItemFailed(int requestId, int error, String errstring) {
        if (owner.addedSubscribeIds.contains(requestId)) {
            // errstring is used as the id of the failed entry. A null errstring changes no row.
            if (errstring != null) {
                owner.subscribedSet.remove(errstring);
                owner.setWaitViewVisible(errstring, false);
                owner.setTagViewVisible(errstring, true);
            }
        }
    }
}
