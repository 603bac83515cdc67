/*
 * Forwards the clicked view and the captured Subscribe to the owner's subscribeListener, and does
 * nothing while no listener is set.
 */
package com.netease.pris.hd.adapter;

import android.view.View;

import com.netease.pris.atom.data.Subscribe;

final class SearchSubscribeClickListener implements View.OnClickListener {

	final Subscribe subscribe;
	final InfoCustomSearchAdapter owner;

	SearchSubscribeClickListener(InfoCustomSearchAdapter adapter,
			Subscribe subscribe) {
		this.owner = adapter;
		this.subscribe = subscribe;
	}

	@Override
	public void onClick(View v) {
		if (owner.subscribeListener != null) {
			owner.subscribeListener.onSubscribeClick(v, subscribe);
		}
	}

}
