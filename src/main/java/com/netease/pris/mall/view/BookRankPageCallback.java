/*
 * Swaps a freshly loaded cursor into one slot of the owner's detail view. It closes the old cursor
 * at that index, stores the new one and hands it to the adapter, then records the slot's tag in
 * both pendingUrl and nextUrls. Unlike BookRankTaggedCallback, it neither adds the index to
 * indexes nor hides the progress indicator.
 */
package com.netease.pris.mall.view;

import android.database.Cursor;
import android.text.TextUtils;

import com.netease.framework.ui.adapter.CursorCallback;

final class BookRankPageCallback implements CursorCallback {

    final DetailRequestCallback owner;
    final int index;
    final String tag;

    BookRankPageCallback(DetailRequestCallback owner, int index, String tag) {
        this.owner = owner;
        this.index = index;
        this.tag = tag;
    }

    @Override
    public void onCursorLoaded(Cursor cursor) {
        // Both lists must already hold an entry at index. If either is shorter, the load is
        // discarded and its cursor is closed instead of being stored.
        if (owner.detailView.cursors.size() > index
                && owner.detailView.nextUrls.size() > index) {
            Cursor oldCursor = owner.detailView.cursors.remove(index);
            if (null != oldCursor) {
                oldCursor.close();
            }
            owner.detailView.cursors.add(index, cursor);
            // A null or empty tag passes false as the third setCursor argument, and any other tag
            // passes true.
            if (TextUtils.isEmpty(tag)) {
                owner.detailView.adapter.setCursor(cursor, false, false);
            } else {
                owner.detailView.adapter.setCursor(cursor, false, true);
            }
            owner.detailView.pendingUrl = tag;
            // Removing and then adding at the same index replaces the entry in place, so nextUrls
            // stays aligned position by position with cursors.
            owner.detailView.nextUrls.remove(index);
            owner.detailView.nextUrls.add(index, tag);
        } else if (null != cursor) {
            cursor.close();
        }
    }

}
