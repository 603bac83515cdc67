/*
 * Callback that receives a selected index from a view.
 */
package com.netease.pris.hd.view;

public interface IndexListener2
{
    void onIndexSelected(int index);
}
