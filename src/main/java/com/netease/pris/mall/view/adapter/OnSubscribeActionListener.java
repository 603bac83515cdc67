/*
 * Subscribe-action callback; ActionClickListener calls it with null.
 */
package com.netease.pris.mall.view.adapter;

import com.netease.pris.atom.data.Subscribe;

public interface OnSubscribeActionListener {
    public void onSubscribeAction(Subscribe e);
}
