/*
 * Layout parameters for one grid cell. They hold its column, row and span, and setSize turns a
 * cell size into a pixel position using the static padding and gap values of CellLayout1.
 */
package com.netease.pris.hd.view;

import android.view.ViewGroup;

/**
 * 
 * 页面单元格参数
 * 
 */
public class CellLayoutParams extends ViewGroup.LayoutParams {
    public int column, row;
    public int x, y;
    int spanX, spanY;

    public CellLayoutParams(int column, int row, int spanX, int spanY) {
        super(FILL_PARENT, FILL_PARENT);
        this.column = column;
        this.row = row;
        this.spanX = spanX;
        this.spanY = spanY;
    }

    /**
     * 
     * 设置尺寸
     * 
     * @param width the width
     * @param height the height
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;

        // Example: with leftPadding 10, cellGap 5 and width 100, column 2 gives x = 10 + 2 * 105 =
        // 220. y is worked out the same way from row and height. The spans play no part in the
        // position.
        x = CellLayout1.leftPadding + column * (CellLayout1.cellGap + width);
        y = CellLayout1.topPadding + row * (CellLayout1.cellGap + height);
    }

}
