package com.netease.pris.mall.view;

import android.database.Cursor;
import android.text.TextUtils;

import com.netease.framework.ui.adapter.CursorCallback;

final class TopicCursorListener implements CursorCallback {
    final TopicDataCallback dataCallback;
    
    TopicCursorListener(TopicDataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }
    
    @Override
    public void onCursorLoaded(Cursor cursor) {
        // The loaded cursor is closed if the adapter is gone. The flag is true only while a
        // next-page key exists.
        if(dataCallback.topicView.adapter != null)
        dataCallback.topicView.adapter.swapCursor(cursor, !TextUtils.isEmpty(dataCallback.topicView.nextPageUrl));
        else if(cursor != null)
        cursor.close();
    }
}
