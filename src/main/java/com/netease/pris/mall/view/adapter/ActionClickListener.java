/*
 * Forwards any click to the adapter's subscribe-action listener with a null subscription, and does
 * nothing while no listener is set.
 */
package com.netease.pris.mall.view.adapter;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {

    final InfoBoutiqueAdapter adapter;

    ActionClickListener(InfoBoutiqueAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (adapter.subscribeListener != null) {
            adapter.subscribeListener.onSubscribeAction(null);
        }
    }

}
