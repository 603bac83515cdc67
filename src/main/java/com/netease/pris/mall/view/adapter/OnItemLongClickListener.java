/*
 * Long-press callback given the pressed view and its Subscribe.
 */
package com.netease.pris.mall.view.adapter;

import android.view.View;

import com.netease.pris.atom.data.Subscribe;

public interface OnItemLongClickListener {
    public void onItemLongClick(View view, Subscribe subscribe);
}
