/*
 * Click handler for the add button of an InfoCategorysAdapterHd entry; it forwards the view and
 * its Subscribe to the adapter's subscribe listener.
 */
package com.netease.pris.mall.view.adapter;

import android.view.View;

import com.netease.pris.atom.data.Subscribe;

final class SubscribeActionListener implements View.OnClickListener
{

	final InfoCategorysAdapterHd owner;

	final Subscribe subscribe;

	SubscribeActionListener(InfoCategorysAdapterHd adapter, Subscribe sub)
	{
		owner = adapter;
		subscribe = sub;
	}

	@Override
	public void onClick(View v)
	{
		// Read at click time, so a listener set after binding still gets clicks; while it is null,
		// clicks are dropped.
		if (owner.subscribeListener != null)
		{
			owner.subscribeListener.onSubscribeClick(v, subscribe);
		}
	}

}
