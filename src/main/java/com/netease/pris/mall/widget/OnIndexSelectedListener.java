/*
 * Callback taking an int; BannerAdapter.setItems passes the entry count.
 */
package com.netease.pris.mall.widget;

/**
 * banner 数据变化的监听器
 *
 */
public interface OnIndexSelectedListener {
    public void onIndexSelected(int index);
}
