/*
 * Click handler bound to one Subscribe that hands it to the adapter's subscribeListener, so that
 * listener must be set before any click reaches this handler.
 */
package com.netease.pris.mall.view.adapter;

import android.view.View;

import com.netease.pris.atom.data.Subscribe;

final class SubscribeActionClickListener implements View.OnClickListener {

    final InfoBoutiqueAdapter adapter;

    final Subscribe subscribe;

    SubscribeActionClickListener(InfoBoutiqueAdapter adapter, Subscribe subscribe) {
        this.adapter = adapter;
        this.subscribe = subscribe;
    }

    @Override
    public void onClick(View v) {
        adapter.subscribeListener.onSubscribeAction(subscribe);
    }
}
