/*
 * Layout params whose setSize stores the cell size and derives the cell's pixel position from its
 * column and row.
 */
package com.netease.pris.hd.book.view;

import com.netease.pris.hd.view.CellLayoutParams;

public class BookCellLayoutParams extends CellLayoutParams {

	@Override
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		// Each column step is the full slot (cell width plus leftover), then the left margin and
		// half the leftover are added to centre the cell; e.g. width 200, leftover 36, column 2
		// gives 472 + 27 + 18 = 517.
		x = (width+BookCellLayout.leftoverWidth) * column + BookCellLayout.LEFT_MARGIN + (int) Math.floor( BookCellLayout.leftoverWidth/2 );
		y = (height + BookCellLayout.CELL_GAP) * row + BookCellLayout.TOP_MARGIN + 4;
	}
	public BookCellLayoutParams(int column, int row, int width, int height) {
		super(column, row, width, height);
	}
}
