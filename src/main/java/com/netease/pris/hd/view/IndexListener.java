/*
 * Callback for a change of the selected index.
 */
package com.netease.pris.hd.view;

public interface IndexListener
{
    public void onIndexChanged(int index);
}
