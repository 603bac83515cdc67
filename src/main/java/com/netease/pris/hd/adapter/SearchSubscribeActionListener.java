/*
 * Forwards a click to the owner's itemListener.onSubscribe with the subscription captured at
 * construction; itemListener must be set before any click.
 */
package com.netease.pris.hd.adapter;

import android.view.View;

import com.netease.pris.atom.data.Subscribe;

final class SearchSubscribeActionListener implements View.OnClickListener {
	final Subscribe subscribe;
	final InfoCustomSearchAdapter owner;

	SearchSubscribeActionListener(InfoCustomSearchAdapter adapter,
			Subscribe subscribe) {
		this.owner = adapter;
		this.subscribe = subscribe;
	}

	@Override
	public void onClick(View v) {
		owner.itemListener.onSubscribe(subscribe);
	}
}
