package com.netease.pris.hd.activity;

import android.text.TextUtils;

import com.netease.pris.PrisCallback;
import com.netease.pris.SubscribeManager;
import com.netease.pris.atom.ApiAction;
import com.netease.pris.atom.data.ArticleRecord;
import com.netease.pris.protocol.AtomResult;

/**
 * Network data and image request callback.
 */
final class ImageScanRequestCallback extends PrisCallback {

    /**
     * Instantiates a new image scan request callback.
     * 
     * @param activity the activity
     */
    ImageScanRequestCallback(ImageViewScanActivity activity) {
        this.activity = activity;
    }

    /**
     * Article list request failed.
     * 
     * @param requestId the request id
     * @param result the result
     * @param url the url
     * @param isResultOk the is result ok
     * @see com.netease.pris.PrisCallback#onArticleListFailed(int, int,
     *      java.lang.String, boolean)
     */
    @Override
    public void onFavoritesFailed(final int requestId, final int result,
            final String url, final boolean isResultOk) {
        // Only the pending next-page request is tracked. Clearing it to -1 marks no next-page load
        // in flight.
        if (activity.nextPageRequestId == requestId) {
            activity.nextPageRequestId = -1;
        }
    }

    /**
     * Article list request finished.
     * 
     * @param requestId the request id
     * @param data the data
     * @param success whether the request succeeded
     * @see com.netease.pris.PrisCallback#onArticleListLoaded(int,
     *      com.netease.pris.protocol.AtomResult, boolean)
     */
    @Override
    public void onFavoritesLoaded(final int requestId,
            final AtomResult data, final boolean success) {
        // Results for unknown or superseded ids are ignored.
        if (activity.nextPageRequestId == requestId) {
            activity.nextPageRequestId = -1;
            if (success) {
                // nextUrl keeps its previous value when the feed is absent.
                if (data.feed != null) {
                    activity.nextUrl = data.feed
                            .getLinkValue(ApiAction.EPageNext);
                }
                // requery picks up the newly stored rows before totalCount is refreshed. The move
                // to position + 1 must succeed before the next article is requested.
                activity.cursor.requery();
                activity.totalCount = activity.cursor.getCount();
                if (activity.cursor.moveToPosition(activity.position + 1)) {
                    ArticleRecord next = new ArticleRecord(activity.cursor);
                    activity.nextRequestId = SubscribeManager.getInstance()
                            .requestArticle(next, 1, 0, true);
                }
            }
        }
    }

    /**
     * Article loaded.
     * 
     * @param requestId the request id
     * @param data the data
     * @see com.netease.pris.PrisCallback#onArticleLoaded(int,
     *      com.netease.pris.protocol.AtomResult)
     */
    @Override
    public void onArticleLoaded(final int requestId,
            final AtomResult data) {
        // Each article id is cleared before its follow-up request. The follow-ups pair up as
        // nextRequestId → prevThumbRequestId → prevThumbSlot, prevRequestId → nextThumbRequestId →
        // nextThumbSlot, and loadRequestId → prefetchRequestId → currentThumbSlot. Article results
        // follow the same crossing, with next stored in prevArticleSlot and prev stored in
        // nextArticleSlot. The failure handlers clear the same pairs, so all four handlers must
        // change together.
        if (activity.nextRequestId == requestId) {
            activity.nextRequestId = -1;
            activity.prevArticleSlot = data;
            // Only the first entry is read, so the result must hold at least one entry.
            String url = data.entries.getFirst().getLinkHref(
                    ApiAction.EPRISExtra);
            // Without an extra link no follow-up is made, and the matching thumb slot keeps its
            // earlier content.
            if (!TextUtils.isEmpty(url)) {
                activity.prevThumbRequestId = SubscribeManager.getInstance()
                        .loadFromUrl(
                                url,
                                data.entries.getFirst().getId());
            }
        } else if (activity.prevRequestId == requestId) {
            activity.prevRequestId = -1;
            activity.nextArticleSlot = data;
            String url = data.entries.getFirst().getLinkHref(
                    ApiAction.EPRISExtra);
            if (!TextUtils.isEmpty(url)) {
                activity.nextThumbRequestId = SubscribeManager.getInstance()
                        .loadFromUrl(
                                url,
                                data.entries.getFirst().getId());
            }
        } else if (activity.loadRequestId == requestId) {
            activity.loadRequestId = -1;
            activity.currentArticleSlot = data;
            String url = data.entries.getFirst().getLinkHref(
                    ApiAction.EPRISExtra);
            if (!TextUtils.isEmpty(url)) {
                activity.prefetchRequestId = SubscribeManager.getInstance()
                        .loadFromUrl(
                                url,
                                data.entries.getFirst().getId());
            }
        }
    }

    /**
     * Article extra data loaded.
     * 
     * @param requestId the request id
     * @param data the data
     * @see com.netease.pris.PrisCallback#onArticleExtraLoaded(int,
     *      com.netease.pris.protocol.AtomResult)
     */
    @Override
    public void onArticleExtraLoaded(final int requestId,
            final AtomResult data) {
        // The else-if chain lets at most one id match, checked in this order.
        if (activity.prevThumbRequestId == requestId) {
            activity.prevThumbRequestId = -1;
            activity.prevThumbSlot = data;
        } else if (activity.nextThumbRequestId == requestId) {
            activity.nextThumbRequestId = -1;
            activity.nextThumbSlot = data;
        } else if (activity.prefetchRequestId == requestId) {
            activity.prefetchRequestId = -1;
            activity.currentThumbSlot = data;
        }
    }

    /**
     * Article request failed.
     * 
     * @param requestId the request id
     * @param result the result
     * @param url the url
     * @see com.netease.pris.PrisCallback#onArticleFailed(int, int,
     *      java.lang.String)
     */
    @Override
    public void onArticleFailed(final int requestId, final int result,
            final String url) {
        // Article and extra requests fail through the same hook; each side checks its own ids.
        onArticleExtraFailed(requestId, result, url);
        // A failure clears the slot, so data from an earlier article is not left behind.
        if (activity.nextRequestId == requestId) {
            activity.nextRequestId = -1;
            activity.prevArticleSlot = null;
        } else if (activity.prevRequestId == requestId) {
            activity.prevRequestId = -1;
            activity.nextArticleSlot = null;
        } else if (activity.loadRequestId == requestId) {
            activity.loadRequestId = -1;
            activity.currentArticleSlot = null;
        }
    }

    /**
     * Article extra data request failed.
     * 
     * @param requestId the request id
     * @param result the result
     * @param url the url
     * @see com.netease.pris.PrisCallback#onArticleExtraFailed(int, int,
     *      java.lang.String)
     */
    void onArticleExtraFailed(final int requestId, final int result,
            final String url) {
        // Uses the same pairing as onArticleExtraLoaded. A failure empties the matching thumb
        // slot.
        if (activity.prevThumbRequestId == requestId) {
            activity.prevThumbRequestId = -1;
            activity.prevThumbSlot = null;
        } else if (activity.nextThumbRequestId == requestId) {
            activity.nextThumbRequestId = -1;
            activity.nextThumbSlot = null;
        } else if (activity.prefetchRequestId == requestId) {
            activity.prefetchRequestId = -1;
            activity.currentThumbSlot = null;
        }
    }

    /** The activity. */
    final ImageViewScanActivity activity;
};
