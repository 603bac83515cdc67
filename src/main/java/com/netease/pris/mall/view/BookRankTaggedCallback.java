/*
 * Swaps a newly loaded cursor into one slot of the owner's detail view. It closes the replaced
 * cursor, hands the new one to the adapter and records the slot's tag in pendingUrl and nextUrls.
 * It also adds the slot to indexes and hides the progress indicator, which BookRankPageCallback
 * does not.
 */
package com.netease.pris.mall.view;

import android.database.Cursor;
import android.text.TextUtils;

import com.netease.framework.ui.adapter.CursorCallback;

final class BookRankTaggedCallback implements CursorCallback {
    final DetailRequestCallback owner;
    final int index;
    final String tag;

    BookRankTaggedCallback(DetailRequestCallback owner, int index, String tag) {
        this.owner = owner;
        this.index = index;
        this.tag = tag;
    }

    @Override
    public void onCursorLoaded(Cursor cursor) {
        // Both lists must cover the index; otherwise the result is discarded and closed.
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
            // Removing and then adding at the same index replaces the entry in place, keeping
            // nextUrls aligned with cursors.
            owner.detailView.nextUrls.remove(index);
            owner.detailView.nextUrls.add(index, tag);
            // The contains check keeps indexes free of duplicates when the same slot loads again.
            if (!owner.detailView.indexes.contains(index)) {
                owner.detailView.indexes.add(index);
            }
            // Progress is hidden only after a successful swap. A discarded result leaves the
            // indicator as it was.
            owner.detailView.hideProgress();
        } else if (null != cursor) {
            cursor.close();
        }
    }
}
