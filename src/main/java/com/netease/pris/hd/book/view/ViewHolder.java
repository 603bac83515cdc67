/*
 * Caches one gallery frame's image view and progress bar with the page key it currently shows.
 */
package com.netease.pris.hd.book.view;

import android.widget.ProgressBar;

import com.netease.pris.hd.widget.ScaledImageView;

class ViewHolder {
	final CartoonPageAdapter adapter;

	ViewHolder(CartoonPageAdapter adapter) {
		this.adapter = adapter;
	}

	ScaledImageView imageView;
	ProgressBar progressBar;
	String pageKey;
	
}
