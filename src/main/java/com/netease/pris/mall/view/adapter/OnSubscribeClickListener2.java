/*
 * Click callback that SubscribeClickListener2 calls with the view and its Subscribe.
 */
package com.netease.pris.mall.view.adapter;

import android.view.View;

import com.netease.pris.atom.data.Subscribe;

public interface OnSubscribeClickListener2 {
    public void onSubscribeClick(View v, Subscribe e);
}
