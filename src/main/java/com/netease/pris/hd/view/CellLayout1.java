/*
 * Splits its given size, less the margins and the gaps, into equal cells and measures every child
 * at exactly one cell's size through its CellLayoutParams. Layout then places each visible child
 * at the x and y its params hold. Because left, top and gap live in static fields, setMargins on
 * one page changes them for every page, while right and bottom stay with each page.
 */
package com.netease.pris.hd.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * One page of a grid pager: columnCount by rowCount cells, each child placed by its
 * CellLayoutParams. The margins and the gap are static, as CellLayoutParams reads them.
 */
public class CellLayout1 extends ViewGroup {
    public static int leftPadding = 0;
    public static int topPadding = 0;
    public static int cellGap = 0;

    protected int rightPadding, bottomPadding;
    protected int columnCount, rowCount;
    protected int cellWidth, cellHeight;
    protected int pageIndex;

    public CellLayout1(Context context, int columns, int rows) {
        super(context);
        setGridSize(columns, rows);
    }

    public void setGridSize(int columns, int rows) {
        columnCount = columns;
        rowCount = rows;
        requestLayout();
    }

    /** Margins around the grid and the gap between cells, in pixels. */
    public void setMargins(int left, int right, int top, int bottom, int gap) {
        leftPadding = left;
        rightPadding = right;
        topPadding = top;
        bottomPadding = bottom;
        cellGap = gap;
        requestLayout();
    }

    /**
     * The number of cells a page holds, not the number of children it has.
     */
    public int getCellCount() {
        return columnCount * rowCount;
    }

    public void setPageIndex(int index) {
        pageIndex = index;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        // Without a given size in both directions there is nothing to divide into cells.
        if (widthSpecMode == MeasureSpec.UNSPECIFIED || heightSpecMode == MeasureSpec.UNSPECIFIED) {
            throw new RuntimeException("CellLayout cannot have UNSPECIFIED dimensions");
        }
        // Example: a width of 800 with margins of 20 and 20, a gap of 10 and 4 columns gives (800
        // - 40 - 30) / 4 = 182; the remainder of the integer division stays unused. columnCount
        // and rowCount must be above 0 here.
        cellWidth = (widthSpecSize - leftPadding - rightPadding - (columnCount - 1) * cellGap) / columnCount;
        cellHeight = (heightSpecSize - topPadding - bottomPadding - (rowCount - 1) * cellGap) / rowCount;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
            lp.setSize(cellWidth, cellHeight);
            // The child is measured at exactly the width and height its params hold after setSize.
            child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(widthSpecSize, heightSpecSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Children that are GONE are still measured above, but they are given no position
            // here.
            if (child.getVisibility() != GONE) {
                CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
                child.layout(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
            }
        }
    }
}
