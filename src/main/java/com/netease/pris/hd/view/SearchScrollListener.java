/*
 * Loads the next page when the list is scrolled to its end, and tells the adapter whether the list
 * is scrolling. A non-null keyword continues a search; otherwise a non-null tagFilter continues an
 * add-source listing. With neither, both indicators in the more row are hidden. The request ids it
 * stores are the ones SearchRequestCallback matches.
 */
package com.netease.pris.hd.view;

import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.pris.SubscribeManager;
import com.netease.pris.atom.FeedType;
import com.netease.pris.hd.R;

final class SearchScrollListener implements AbsListView.OnScrollListener {
    final InfoCustomSelfSearchView owner;

    SearchScrollListener(InfoCustomSelfSearchView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // True when the last item is on screen. Example: first 10, visible 5, total 15 gives 10 +
        // 5 = 15. An empty list, with total 0, is skipped below.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            if (totalItemCount > 0) {
                // 如果有更多，就自动加上底部的“更多”选项
                if (owner.searchAdapter == null) {
                    return;
                }

                // keyword wins when both keyword and tagFilter are set.
                if (null != owner.keyword) {
                    // Swaps the more text for the in-progress indicator before the request is
                    // sent.
                    View moreView = owner.findMoreView();
                    if (moreView != null) {
                        LinearLayout moreNowLinearLayout = (LinearLayout) moreView
                                .findViewById(R.id.linearLayout_get_more_now);
                        TextView moreTextView = (TextView) moreView
                                .findViewById(R.id.textView_get_more);
                        moreNowLinearLayout.setVisibility(View.VISIBLE);
                        moreTextView.setVisibility(View.GONE);
                    }

                    String source;
                    // The FeedType stored on the search field picks the source string. Any other
                    // type returns after the indicator is shown and sends no request.
                    FeedType type = (FeedType) owner.searchEdit.getTag();
                    switch (type) {
                        case NetEaseMblog:
                            source = owner.netEaseSource;
                            break;
                        case SinaMblog:
                            source = owner.sinaSource;
                            break;
                        case QQZone:
                            source = owner.qqSource;
                            break;
                        case RSS:
                            source = owner.rssSource;
                            break;
                        default:
                            return;
                    }
                    // keyword is sent as the page argument with the current search text. The
                    // returned id replaces searchTaskId so that onSearchLoaded accepts the reply.
                    owner.searchTaskId = SubscribeManager.getInstance().search(source, owner.keyword,
                            owner.searchEdit.getText().toString(), type);
                } else if (null != owner.tagFilter) {
                    View moreView = owner.findMoreView();
                    if (moreView != null) {
                        LinearLayout moreNowLinearLayout = (LinearLayout) moreView
                                .findViewById(R.id.linearLayout_get_more_now);
                        TextView moreTextView = (TextView) moreView
                                .findViewById(R.id.textView_get_more);
                        moreNowLinearLayout.setVisibility(View.VISIBLE);
                        moreTextView.setVisibility(View.GONE);
                    }
                    // onProtocolEventFlag matches this id before showing the page.
                    owner.addSourceTaskId = SubscribeManager.getInstance().getNextPage(owner.tagFilter);
                } else {
                    Log.v(InfoCustomSelfSearchView.TAG, "nextPage == null");
                    View moreView = owner.findMoreView();
                    if (moreView != null) {
                        LinearLayout moreNowLinearLayout = (LinearLayout) moreView
                                .findViewById(R.id.linearLayout_get_more_now);
                        TextView moreTextView = (TextView) moreView
                                .findViewById(R.id.textView_get_more);
                        moreNowLinearLayout.setVisibility(View.GONE);
                        moreTextView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The adapter is told scrolling is true for every state except idle. Without an adapter
        // there is nothing to update.
        if (owner.searchAdapter != null) {
            if (scrollState == SCROLL_STATE_IDLE) {
                owner.searchAdapter.setScrolling(Boolean.valueOf(false), view);
            } else {
                owner.searchAdapter.setScrolling(Boolean.valueOf(true), view);
            }
        }
    }
}
