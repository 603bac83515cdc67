package com.netease.pris.mall.view.adapter;

import android.os.Handler;
import android.os.Message;

import java.util.LinkedList;
import java.util.List;

/**
 * Applies adapter updates on the handler's thread. 4096 issues the delayed request, 4097 applies
 * items and 4098 applies a list result. A message whose obj has the wrong type is ignored.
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
            case 4096:
                this.adapter.addPendingRequest();
                break;
            case 4097:
                if (msg.obj instanceof List) {
                    this.adapter.applyItems((List) msg.obj);
                }
                break;
            case 4098:
                if (msg.obj instanceof LinkedList) {
                    this.adapter.applyResult((LinkedList) msg.obj);
                }
                break;
            default:
                break;
        }
    }
}
