/*
 * Click handler that hands the clicked view and its bound Subscribe to the owning adapter's
 * clickListener.
 */
package com.netease.pris.mall.view.adapter;

import android.view.View;

import com.netease.pris.atom.data.Subscribe;

final class CategoryClickListener implements View.OnClickListener
{
	final InfoCategorysAdapter owner;

	final Subscribe subscribe;

	CategoryClickListener(InfoCategorysAdapter ui, Subscribe sub)
	{
		owner = ui;
		subscribe = sub;
	}

	@Override
	public void onClick(View v)
	{
		// There is no null check here, so clickListener must be set before any click.
		owner.clickListener.onItemClick(v, subscribe);
	}

}
