/*
 * Single-method callback that receives a position when a page changes.
 */
package com.netease.pris.hd.adapter;

public interface PageChangeListener {
    public void onPageChanged(int position);
}
