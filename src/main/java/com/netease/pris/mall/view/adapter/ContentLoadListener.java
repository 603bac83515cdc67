package com.netease.pris.mall.view.adapter;

import android.os.Message;

import com.netease.pris.PrisCallback;

import java.util.LinkedList;

final class ContentLoadListener extends PrisCallback {
    final SearchSuggestionAdapter adapter;

    ContentLoadListener(SearchSuggestionAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Forwards a result to the handler as MSG_REMOTE_RESULT only while the adapter is alive, the
     * list is non-empty and the id is still pending.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public void onListEvent(int requestId, LinkedList result) {
        if (this.adapter.destroyed) {
            return;
        }
        if (this.adapter.pendingIds == null || this.adapter.handler == null) {
            return;
        }
        if (result == null || result.size() == 0) {
            return;
        }

        // The Integer cast makes remove() drop the id value rather than an index; false means the
        // id was not pending.
        if (!this.adapter.pendingIds.remove((Integer) requestId)) {
            return;
        }

        Message m = this.adapter.handler.obtainMessage(SearchSuggestionAdapter.MSG_REMOTE_RESULT);
        m.obj = result;
        this.adapter.handler.sendMessage(m);
    }
}
