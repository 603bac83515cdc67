/*
 * Click handler tied to one feed provider; any click passes that provider to
 * InfoCustomItemView.onNoBindWeibo, whichever view was clicked.
 */
package com.netease.pris.hd.view;

import android.view.View;

import com.netease.pris.atom.FeedType;

final class ProviderClickListenerAlt implements View.OnClickListener {
	
	final InfoCustomItemView view;
	
	final FeedType provider;

	ProviderClickListenerAlt(InfoCustomItemView view, FeedType provider) {
		this.view = view;
		this.provider = provider;
	}

	@Override
	public void onClick(View v) {
		view.onNoBindWeibo(provider);
	}

}
