/*
 * Pages a cursor of book items into a grid, where getView treats each adapter position as a page,
 * prepares a BookCellLayout for it, and fillCells places that page's units into it. setGridSize
 * must run first, because it sets the rows, columns, per-page count and fixed cell size that
 * getView and createUnitView read. createUnitView picks the view type from the layout mode and
 * whether the item has a label. A special unit already shown elsewhere is moved into the page
 * rather than rebuilt.
 */
package com.netease.pris.hd.book.search;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.netease.pris.hd.adapter.SubscribeMatrixCursorAdapter;
import com.netease.pris.hd.book.view.BookCellLayout;
import com.netease.pris.hd.book.view.BookCellLayoutParams;
import com.netease.pris.hd.book.view.BookUnitView;
import com.netease.pris.hd.view.ItemState;
import com.netease.pris.hd.view.UnitView;
import com.netease.pris.hd.view.UnitViewListener;

public class BookGridAdapter extends SubscribeMatrixCursorAdapter {

	public BookGridAdapter(Context c, Cursor cursor,
			UnitViewListener unitListener) {
		super(c, cursor, unitListener);

	}

	@Override
	public UnitView createUnitView(ItemState item) {
		// layoutMode 1001 gives view type 1001; 1000 and every other value give 1000.
		int viewType;
		if (layoutMode == 1000) {
			viewType = 1000;
		} else if (layoutMode == 1001) {
			viewType = 1001;
		} else {
			viewType = 1000;
		}

		UnitView unitView = null;

		// Items with a label pass 2000 as the next argument, items without one pass 2001.
		if (item.label != null) {
			unitView = new BookUnitView(context, cursor, item, viewType,
					2000, cellWidth, cellHeight);
		} else {
			unitView = new BookUnitView(context, cursor, item, viewType,
					2001, cellWidth, cellHeight);
		}

		unitView.setListener(unitListener);

		return unitView;

	}

	@Override
	public void setGridSize(int w, int h) {
		columns = w;
		rows = h;
		// Must be set before updatePageCount, which reads it; e.g. 4 columns by 3 rows gives 12
		// per page.
		itemsPerPage = columns * rows;

		// Cell size is fixed and does not follow w or h.
		cellWidth = 203;
		cellHeight = 254;

		updatePageCount();
	}

	protected void fillCells(BookCellLayout layout, int page) {
		int cellCount = layout.getCellCount();
		int count = getUnitCount();
		// Page p covers units p*cellCount up to but not including (p+1)*cellCount; with 12 cells,
		// page 2 holds units 24 to 35, or fewer on the last page.
		int offset = page * cellCount;
		int i = offset;
		int j = 0;
		while (i < count && i < offset + cellCount) {
			ItemState item = getUnit(i);

			if (specialUnit != null && specialUnit.getItem() == item) {
				// A view can have only one parent, so the special unit is detached from wherever
				// it is shown before being added here.
				ViewParent vp = specialUnit.getParent();
				if (vp != null) {
					((ViewGroup) vp).removeView(specialUnit);
				}
				layout.addView(specialUnit);
				// The special unit keeps its own layout params but still uses up a slot.
				j++;
			} else {
				UnitView unitView = createUnitView(item);
				int x, y;

				// Slots fill column by column: with 3 rows, slot 4 lands in column 1, row 1.
				x = j / rows;
				y = j % rows;

				BookCellLayoutParams lp = new BookCellLayoutParams(x, y, page,
						j);
				unitView.setLayoutParams(lp);
				layout.addView(unitView);
				j++;
			}
			i++;
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookCellLayout layout = null;
		// A recycled page is emptied and resized, but margins are only set when a new layout is
		// built.
		if (convertView != null && convertView instanceof BookCellLayout) {
			layout = (BookCellLayout) convertView;
			layout.removeAllViews();
			layout.setGridSize(columns, rows);
		} else {
			layout = new BookCellLayout(context, columns, rows);
			layout.setMargins(marginPx, marginPx, 0, 0, gapPx);// 首尾间距
		}

		// position is the page index, not a unit index.
		layout.setPageIndex(position);
		fillCells(layout, position);

		return layout;
	}

}
