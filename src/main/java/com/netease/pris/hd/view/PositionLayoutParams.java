/*
 * Layout params that carry a width and height plus an x and y offset, which package code can read
 * back when positioning a child.
 */
package com.netease.pris.hd.view;

import android.view.ViewGroup;

public class PositionLayoutParams extends ViewGroup.LayoutParams {

    int offsetX;
    int offsetY;

    public PositionLayoutParams(int width, int height, int offsetX, int offsetY) {
        super(width, height);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

}
