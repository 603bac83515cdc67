/*
 * Background task that refreshes the SubCenterAdapter row waiting on one request. Off the main
 * thread, it maps the request to a pager row, forgets that mapping, and either requeries the row's
 * cursor or loads one from SubscribeCache by the row's key and swaps it in. Back on the main
 * thread, it hides that request's progress and notifies the adapter. The position field serves as
 * the request key in both maps.
 */
package com.netease.pris.mall.view.adapter;

import android.database.Cursor;
import android.os.AsyncTask;

import com.netease.pris.storage.SubscribeCache;

final class CursorRefreshTask2 extends AsyncTask<Void, Void, Void> {

    final SubCenterAdapter adapter;

    final int position;

    CursorRefreshTask2(SubCenterAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    /**
     * 刷新subscribe指定position的数据行
     * 
     * @param nothing
     */
    protected Void refreshCursor(Void... nothing) {
        // Holds the pagerHolders lock across the lookup and the removal; with empty maps nothing
        // is refreshed, but onRefreshDone still runs.
        synchronized (adapter.pagerHolders) {
            if (adapter.pagerHolders == null || adapter.pagerHolders.size() == 0
                    || adapter.positionByRequest == null || adapter.positionByRequest.size() == 0) {
                return null;
            }
            int pos = ((Integer)adapter.positionByRequest.get(position)).intValue();
            RecommendRow holder = (RecommendRow)adapter.pagerHolders.get(pos);
            // Removed so the request maps to no row afterwards.
            adapter.positionByRequest.remove(position);
            if (holder != null && holder.adapter != null) {
                Cursor oldCursor = holder.adapter.getCursor();
                if (oldCursor != null) {
                    // An existing cursor is requeried in place; only a row with no cursor gets a
                    // new one from the cache, keyed by the row's key.
                    oldCursor.requery();
                } else {
                    Cursor newCursor = SubscribeCache.queryByUrlHash(holder.key);
                    if (holder.adapter != null) {
                        holder.adapter.swapCursor(newCursor);
                    } else {
                        if (newCursor != null) {
                            newCursor.close();
                        }
                    }
                }
            }
        }
        return null;
    }

    protected void onRefreshDone(Void result) {
        // Runs after the early return too, so a completed task always hides the request's
        // progress.
        adapter.hideProgress(adapter.viewsByRequest, position);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected Void doInBackground(Void... params) {
        return refreshCursor(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onRefreshDone(result);
    }

}
