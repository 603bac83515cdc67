package com.netease.pris.mall.view.adapter;

import android.view.View;

import com.netease.pris.atom.data.Subscribe;

/**
 * Callback for a click on one subscription item, passing the clicked view.
 */
@SuppressWarnings("rawtypes")
public interface SubscribeClickListener3 {
	void onSubscribeClick(final View v, final Subscribe subscribe);
}
