/*
 * Replaces one slot of the category view's cursor list, reached through owner.owner, with a newly
 * loaded cursor. It closes the old cursor, gives the new one to the adapter, and records the page
 * tag as pendingQuery and in nextUrlList. It also adds the index to checkedIndexes and hides
 * progress.
 */
package com.netease.pris.mall.view;

import android.database.Cursor;
import android.text.TextUtils;

import com.netease.framework.ui.adapter.CursorCallback;

final class PageLoadCallback implements CursorCallback {

    final CategoryCallback owner;
    final int index;
    final String pageTag;

    PageLoadCallback(CategoryCallback owner, int index, String pageTag) {
        this.owner = owner;
        this.index = index;
        this.pageTag = pageTag;
    }

    @Override
    public void onCursorLoaded(Cursor cursor) {
        // The index must exist in both lists; otherwise the result is discarded and closed.
        if (owner.owner.cursorList.size() > index
                && owner.owner.nextUrlList.size() > index) {
            Cursor oldCursor = (Cursor) owner.owner.cursorList.remove(index);
            if (null != oldCursor) {
                oldCursor.close();
            }
            owner.owner.cursorList.add(index, cursor);
            // A null or empty pageTag passes false as the third setCursor argument, and any other
            // tag passes true.
            if (TextUtils.isEmpty(pageTag)) {
                owner.owner.adapter.setCursor(cursor, false, false);
            } else {
                owner.owner.adapter.setCursor(cursor, false, true);
            }
            owner.owner.pendingQuery = pageTag;
            // Removing and then adding at the same index replaces the entry in place, keeping
            // nextUrlList aligned with cursorList.
            owner.owner.nextUrlList.remove(index);
            owner.owner.nextUrlList.add(index, pageTag);
            // The contains check keeps checkedIndexes free of duplicates when a slot reloads.
            if (!owner.owner.checkedIndexes.contains(index)) {
                owner.owner.checkedIndexes.add(index);
            }
            // Progress is hidden only after a successful swap.
            owner.owner.hideProgress();
        } else if (null != cursor) {
            cursor.close();
        }
    }

}
