/*
 * Callback for a change of position, given as an index and a height.
 */
package com.netease.pris.hd.view;

public interface PositionListener 
{
    public void onPositionChanged(int index,int height);
}
