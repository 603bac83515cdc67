/*
 * On click, tells the adapter's observer, when one is set, that searching stopped; with no
 * observer the click does nothing.
 */
package com.netease.pris.mall.view.adapter;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {

    final SearchSuggestionAdapter adapter;

    RetryClickListener(SearchSuggestionAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    public void onClick(View v) {
        if (this.adapter.observer != null) {
            this.adapter.observer.onSearchStop();
        }
    }
}
