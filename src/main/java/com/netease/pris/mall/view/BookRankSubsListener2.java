/*
 * Handles server callbacks for the rank view's paged item request and for subscription changes.
 * The request callbacks act only when the task id equals the view's loadTaskId, and they reset
 * that id to -1. On success the feed's next-page link is stored and the current category is
 * reloaded. On failure the page URL is rebuilt from the current indexes. onProtocolEvent ignores
 * the task id and requeries every cursor whose category URL the result touches.
 */
package com.netease.pris.mall.view;

import android.database.Cursor;
import android.widget.Toast;

import com.netease.logging.Logger;
import com.netease.pris.PrisCallback;
import com.netease.pris.atom.ApiAction;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.storage.SubscribeCache;

final class BookRankSubsListener2 extends PrisCallback {

    final BookRankView9 rankView;

    BookRankSubsListener2(BookRankView9 view) {
        this.rankView = view;
    }

    @Override
    public void onStringFlagEvent(int taskId, int callBackCode,
            String apiName, boolean isE) {
        Logger.log("TAG", "onSubsItem_Error:" + taskId);
        if (taskId == rankView.loadTaskId) {
            // Resetting the id before anything else means a repeated callback for the same task
            // finds no match and does nothing.
            rankView.loadTaskId = -1;
            if (isE) {
                Logger.log("TAG", "get more error");
                Toast.makeText(rankView.context6, "加载更多失败",
                        Toast.LENGTH_SHORT).show();
                // On failure, nextPageUrl is set back to the URL that getPageUrl builds for the
                // current first index and its selected second index.
                rankView.nextPageUrl = rankView.getPageUrl(rankView.firstIndex,
                        rankView.secondIndexes[rankView.firstIndex]);
                rankView.adapter.detachList(rankView.listView);
            }
            // Progress is hidden for the matching task whether or not the error flag is set.
            rankView.hideProgress();
        }
    }

    @Override
    public void onProtocolEvent(int taskId, AtomResult result) {
        // Walks every category cursor. Where the main slot is null, the alternate list at the same
        // position is used. Only cursors whose category URL matches the result are requeried.
        for (int i = 0; i < rankView.cursorLists.size(); ++i) {
            Cursor[] cursors = (Cursor[]) rankView.cursorLists.get(i);
            for (int j = 0; j < cursors.length; ++j) {
                if (null != cursors[j]) {
                    if (SubscribeCache.containsUrlHash(result, rankView
                            .getCategoryUrl(new int[] { i, j }))) {
                        cursors[j].requery();
                    }
                } else {
                    Cursor[] alters = (Cursor[]) rankView.cursorListsAlt.get(i);
                    if (null != alters[j]
                            && SubscribeCache.containsUrlHash(result, rankView
                                    .getCategoryUrl(new int[] { i, j }))) {
                        alters[j].requery();
                    }
                }
            }
        }
    }

    @Override
    public void onProtocolEventFlag(int taskId, AtomResult result, boolean isE) {
        Logger.log("TAG", "onSubsItem:" + taskId + " more:" + isE);
        Logger.log("TAG", "mGetItemTask:" + rankView.loadTaskId);
        if (taskId == rankView.loadTaskId) {
            rankView.loadTaskId = -1;
            // The next-page link is kept in nextPageUrl and also passed as the last argument to
            // loadCategory.
            final String pageUrl = result.feed.getLinkValue(ApiAction.EPageNext);
            rankView.nextPageUrl = pageUrl;
            Logger.log("TAG", "nextPageUrl:" + pageUrl);
            // LOAD_MORE is used when isE is set and LOAD_FIRST_PAGE otherwise. Both reload the
            // current first and second index with the new link.
            if (isE) {
                Logger.log("TAG", "more");
                rankView.loadCategory(BookRankView9.LOAD_MORE, rankView.firstIndex,
                        rankView.secondIndexes[rankView.firstIndex],
                        rankView.requestUrl, pageUrl);
            } else {
                Logger.log("TAG", "refresh");
                rankView.loadCategory(BookRankView9.LOAD_FIRST_PAGE, rankView.firstIndex,
                        rankView.secondIndexes[rankView.firstIndex],
                        rankView.requestUrl, pageUrl);
            }
        }
    }
}
