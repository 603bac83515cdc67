/*
 * Click handler holding one Subscribe, fixed at construction, that passes the clicked view and
 * that Subscribe to the adapter's itemListener, doing nothing while no listener is set.
 */
package com.netease.pris.mall.view.adapter;

import android.view.View;

import com.netease.pris.atom.data.Subscribe;

final class SubscribeClickListener2 implements View.OnClickListener {

    final InfoBoutiqueAdapter adapter;

    final Subscribe subscribe;

    SubscribeClickListener2(InfoBoutiqueAdapter adapter, Subscribe subscribe) {
        this.adapter = adapter;
        this.subscribe = subscribe;
    }

    @Override
    public void onClick(View v) {
        if (adapter.itemListener != null) {
            adapter.itemListener.onSubscribeClick(v, subscribe);
        }
    }
}
