/*
 * Callback receiving the previous and new tab tags when the selection changes.
 */
package com.netease.pris.mall.widget;

/**
 * 标题选中变化的监听器
 * 
 */
public interface OnTitleChangeListener {
    public void onSelectionChanged(String oldTag, String newTag);

}
