/*
 * Receives a selection change as a type, a begin value and a backScroll flag.
 */
package com.netease.pris.hd.view;

/**
 * 选择区域变化监听
 * 
 */
public interface OnSelectionChangeListener {
    public void onSelectionChanged(int type, int begin, boolean backScroll);
}
