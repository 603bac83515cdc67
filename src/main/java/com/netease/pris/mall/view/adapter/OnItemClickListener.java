/*
 * Callback given the clicked view and the Subscribe bound to it.
 */
package com.netease.pris.mall.view.adapter;

import android.view.View;

import com.netease.pris.atom.data.Subscribe;

public interface OnItemClickListener {
    public void onItemClick(View view, Subscribe subscribe);
}
