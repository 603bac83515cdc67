/*
 * Receives a clicked view together with the Subscribe it belongs to.
 */
package com.netease.pris.hd.adapter;

import android.view.View;

import com.netease.pris.atom.data.Subscribe;

public interface SubscribeClickListener {

	void onSubscribeClick(View v, Subscribe subscribe);

}
