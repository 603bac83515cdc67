/*
 * Callbacks announcing that a search has begun or has ended.
 */
package com.netease.pris.mall.view.adapter;

public interface SearchStateListener {
    public void onSearchStart();
    public void onSearchStop();
}
