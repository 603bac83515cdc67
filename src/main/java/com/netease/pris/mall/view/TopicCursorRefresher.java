package com.netease.pris.mall.view;

import android.database.Cursor;

import com.netease.framework.ui.adapter.CursorCallback;

final class TopicCursorRefresher implements CursorCallback {
    final TopicDataCallback dataCallback;
    
    TopicCursorRefresher(TopicDataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }
    
    @Override
    public void onCursorLoaded(Cursor cursor) {
        // First-page loads hand the cursor to bindCursor rather than straight to the adapter.
        dataCallback.topicView.bindCursor(cursor);
    }
}
