/*
 * Grid layout that gives every child cell the same width and height, derived from the available
 * space and the row and column counts. Cell width is capped at four fifths of the cell height. The
 * width given up by that cap is stored in the static leftoverWidth, which
 * BookCellLayoutParams.setSize reads to space and centre the cells, so it is assigned before the
 * loop that calls setSize on each child.
 */
package com.netease.pris.hd.book.view;

import android.content.Context;
import android.view.View;

import com.netease.pris.hd.view.CellLayout1;

public class BookCellLayout extends CellLayout1 {

    public BookCellLayout(Context context, int widthNum, int heightNum) {
        super(context, widthNum, heightNum);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        // The top margin is taken off before the height is split into rows, and
        // setMeasuredDimension also reports this reduced height.
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec) - TOP_MARGIN;

        if (widthSpecMode == MeasureSpec.UNSPECIFIED || heightSpecMode == MeasureSpec.UNSPECIFIED) {
            throw new RuntimeException("CellLayout cannot have UNSPECIFIED dimensions");
        }

        // Example: a height of 1010 becomes 1000 after the margin; with 3 rows, (1000 - 2 * 30 -
        // 20) / 3 = 306 per cell.
        int lpHeight = (heightSpecSize - (rowCount - 1) * CELL_GAP - 20) / rowCount;
        // Example: a width of 1000 with 4 columns gives (1000 - 54) / 4 = 236.
        int lpWidth = (widthSpecSize - 2 * LEFT_MARGIN) / columnCount;
        final int fullWidth = this.cellWidth = lpWidth;
        // With the numbers above, 306 * 4 / 5 = 244 is more than 236, so the width stays 236 and
        // leftoverWidth is 0; a smaller cap would leave the difference as leftover.
        this.cellWidth = Math.min(lpHeight * 4 / 5, this.cellWidth);
        leftoverWidth = fullWidth - this.cellWidth;
        cellHeight = lpHeight;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Every child must carry BookCellLayoutParams, or this cast throws.
            BookCellLayoutParams lp = (BookCellLayoutParams) child.getLayoutParams();
            lp.setSize(this.cellWidth, cellHeight);
            int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
            int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
        setMeasuredDimension(widthSpecSize, heightSpecSize);

    }

    public static int leftoverWidth = 0;
    public static final int CELL_GAP = 30;
    public static final int LEFT_MARGIN = 27;
    public static final int TOP_MARGIN = 10;
    public static final int BOTTOM_MARGIN = 10;
}
