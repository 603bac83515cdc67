/*
 * Callback interface receiving the index of a selected item.
 */
package com.netease.pris.hd.widget;

public interface OnSelectListener {
    void onSelected(int index);
}
