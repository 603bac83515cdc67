/*
 * Cell click handler that hands the view and its Subscribe to InfoCategorysAdapterHd's item click
 * listener.
 */
package com.netease.pris.mall.view.adapter;

import android.view.View;

import com.netease.pris.atom.data.Subscribe;

final class SubscribeClickListener implements View.OnClickListener
{
	final InfoCategorysAdapterHd owner;

	final Subscribe subscribe;

	SubscribeClickListener(InfoCategorysAdapterHd ui, Subscribe sub)
	{
		owner = ui;
		subscribe = sub;
	}

	@Override
	public void onClick(View v)
	{
		// The adapter attaches this handler only while that listener is set, and the listener is
		// read again here at click time.
		owner.itemClickListener.onSubscribeItemClick(v, subscribe);
	}

}
