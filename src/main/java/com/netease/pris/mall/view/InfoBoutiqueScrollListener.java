/*
 * Triggers loadMore on the boutique view when the list reaches its end, and tells the adapter of
 * the current tab whether the list is scrolling. Both callbacks read the view's listView and its
 * adapters keyed by currentIndex.
 */
package com.netease.pris.mall.view;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.netease.pris.mall.view.adapter.InfoBoutiqueAdapter;

final class InfoBoutiqueScrollListener implements OnScrollListener {

    final InfoBoutiqueView boutiqueView;

    InfoBoutiqueScrollListener(InfoBoutiqueView view) {
        this.boutiqueView = view;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // For example, firstVisibleItem 8 plus visibleItemCount 4 equals totalItemCount 12, which
        // calls loadMore. Unlike the state callback, this check does not need an adapter for the
        // current tab.
        if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0) {
            boutiqueView.loadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // When there is no adapter for currentIndex, get returns null and the callback does
        // nothing.
        InfoBoutiqueAdapter adapter = (InfoBoutiqueAdapter) boutiqueView.adapters.get(boutiqueView.currentIndex);
        if (adapter == null) {
            return;
        }
        // Positions are zero-based, so this fires only when the last visible position is one past
        // the adapter's last index, for example position 12 with 12 items.
        if (boutiqueView.listView.getLastVisiblePosition() == adapter.getCount()) {
            boutiqueView.loadMore();
        }
        if (null != adapter) {
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                adapter.onScrollStateChanged(false, view);
            } else {
                adapter.onScrollStateChanged(true, view);
            }
        }
    }

}
