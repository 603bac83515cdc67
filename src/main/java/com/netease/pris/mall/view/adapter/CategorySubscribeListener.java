/*
 * Click handler for a subscribe control that reports the view and its Subscribe to the owning
 * adapter's actionListener through onItemLongClick.
 */
package com.netease.pris.mall.view.adapter;

import android.view.View;

import com.netease.pris.atom.data.Subscribe;

final class CategorySubscribeListener implements View.OnClickListener
{

	final InfoCategorysAdapter owner;

	final Subscribe subscribe;

	CategorySubscribeListener(InfoCategorysAdapter adapter, Subscribe sub)
	{
		owner = adapter;
		subscribe = sub;
	}

	@Override
	public void onClick(View v)
	{
		// Clicks are dropped while no actionListener is set.
		if (owner.actionListener != null)
		{
			owner.actionListener.onItemLongClick(v, subscribe);
		}
	}

}
