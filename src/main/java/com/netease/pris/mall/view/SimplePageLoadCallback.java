/*
 * Performs the same cursor swap as PageLoadCallback for one slot of owner.owner's lists. It
 * neither adds the index to checkedIndexes nor hides progress.
 */
package com.netease.pris.mall.view;

import android.database.Cursor;
import android.text.TextUtils;

import com.netease.framework.ui.adapter.CursorCallback;

final class SimplePageLoadCallback implements CursorCallback {

    final CategoryCallback owner;
    final int index;
    final String pageTag;

    SimplePageLoadCallback(CategoryCallback owner, int index, String pageTag) {
        this.owner = owner;
        this.index = index;
        this.pageTag = pageTag;
    }

    @Override
    public void onCursorLoaded(Cursor cursor) {
        // Both lists must cover the index; otherwise the new cursor is discarded and closed.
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
            // Removing and then adding at the same index replaces the entry in place, so
            // nextUrlList stays aligned with cursorList.
            owner.owner.nextUrlList.remove(index);
            owner.owner.nextUrlList.add(index, pageTag);
        } else if (null != cursor) {
            cursor.close();
        }
    }

}
