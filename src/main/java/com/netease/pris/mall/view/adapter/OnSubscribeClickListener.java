/*
 * Callback that receives a clicked view and the Subscribe bound to it.
 */
package com.netease.pris.mall.view.adapter;

import android.view.View;

import com.netease.pris.atom.data.Subscribe;

public interface OnSubscribeClickListener
{
    void onSubscribeItemClick(View v, Subscribe subscribe);
}
