package com.netease.pris.mall.view.adapter;

import android.os.Handler;
import android.os.Message;

import java.util.LinkedList;
import java.util.List;

/**
 * Applies adapter updates on the handler's thread. MSG_LOAD_DELAYED issues the delayed request,
 * MSG_RESULT applies items and MSG_REMOTE_RESULT applies a list result. A message whose obj has
 * the wrong type is ignored.
 */
final class SearchResultHandler extends Handler {
    
    final SearchSuggestionAdapter adapter;
    
    SearchResultHandler(SearchSuggestionAdapter adapter) {
        this.adapter = adapter;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case SearchSuggestionAdapter.MSG_LOAD_DELAYED:
                this.adapter.addPendingRequest();
                break;
            case SearchSuggestionAdapter.MSG_RESULT:
                if (msg.obj instanceof List) {
                    this.adapter.applyItems((List) msg.obj);
                }
                break;
            case SearchSuggestionAdapter.MSG_REMOTE_RESULT:
                if (msg.obj instanceof LinkedList) {
                    this.adapter.applyResult((LinkedList) msg.obj);
                }
                break;
            default:
                break;
        }
    }
}
