package com.netease.pris.hd.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;

import com.netease.pris.hd.R;
import com.netease.pris.hd.activity.SubscribeCellManager;
import com.netease.pris.hd.view.CellLayout1;
import com.netease.pris.hd.view.CellLayoutParams;
import com.netease.pris.hd.view.ItemState;
import com.netease.pris.hd.view.UnitView;
import com.netease.pris.hd.view.UnitViewListener;

/**
 * Adapter for display a collection of units
 * 
 */
public class SubscribeMatrixCursorAdapter extends BaseAdapter {

	/**
	 * Pages units from unitProvider into CellLayout1 grids of columns by rows.
	 */
	public static final int DEFAULT_COUNT = 100;

	public static final int TYPE_SINGLE = 1000;

	public static final int TYPE_DOUBLE = 1001;

	private static final String TAG = "SubscribeMatrixCursorAdapter";

	/**
	 * Stays 0 until setGridSize is called.
	 */
	protected int itemsPerPage;
	protected int gapPx;
	protected int marginPx;
	protected int columns;
	protected int rows;
	/**
	 * Top-level context
	 */
	protected Context context;
	protected UnitViewListener unitListener;
	protected Cursor cursor;
	private int pageCount;
	private PageCountListener pageListener;
	protected int cellWidth;
	protected int cellHeight;
	protected int layoutMode;
	protected SubscribeCellManager unitProvider;
	protected UnitView specialUnit;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            The top-level context
	 * @param cursor
	 *            A Cursor object to provide data.
	 * @param listener
	 *            Listener of unit change
	 */
	public SubscribeMatrixCursorAdapter(Context context, Cursor cursor,
			UnitViewListener listener) {
		this.context = context;
		this.cursor = cursor;
		unitListener = listener;
		marginPx = (int) context.getResources().getDimension(
				R.dimen.feeds_cell_margin);
		gapPx = (int) context.getResources().getDimension(
				R.dimen.feeds_cell_gap);
	}

	/**
	 * Create a new UnitView
	 * 
	 * @param item
	 *            state of the unit.
	 * @return a UnitView
	 */
	public UnitView createUnitView(ItemState item) {
		int unitType;
		// Any other mode falls back to single.
		if (layoutMode == TYPE_SINGLE) {
			unitType = TYPE_SINGLE;
		} else if (layoutMode == TYPE_DOUBLE) {
			unitType = TYPE_DOUBLE;
		} else {
			unitType = TYPE_SINGLE;
		}
		UnitView unitView;
		// A labelled unit is of kind KIND_SUBSCRIBE, an unlabelled one of kind KIND_ADD.
		if (item.label != null) {
			unitView = new UnitView(context, cursor, item, unitType,
					UnitView.KIND_SUBSCRIBE, cellWidth, cellHeight);
		} else {
			unitView = new UnitView(context, cursor, item, unitType,
					UnitView.KIND_ADD, cellWidth, cellHeight);
		}
		unitView.setListener(unitListener);
		return unitView;
	}

	/**
	 * Update the page count.
	 */
	public void updatePageCount() {
		if (itemsPerPage != 0) {
			int count = unitProvider.getCount();
			if (count % itemsPerPage == 0) {
				pageCount = count / itemsPerPage;
			} else {
				pageCount = count / itemsPerPage + 1;
			}
			if (pageListener != null) {
				pageListener.onPageCountChanged(pageCount);
			}
		}
	}

	/**
	 * Unlike updatePageCount, this does not notify pageListener.
	 */
	public void setPageCount(int count) {
		pageCount = count;
	}

	/**
	 * Set grid size
	 * 
	 * @param columns
	 *            Column count
	 * @param rows
	 *            Row count
	 */
	public void setGridSize(int columns, int rows) {
		this.columns = columns;
		this.rows = rows;
		itemsPerPage = this.columns * this.rows;

		// Recomputes pages at once, so with non-zero rows and columns setUnitProvider must already
		// have been called.
		updatePageCount();
	}

	/**
	 * Set cursor
	 * 
	 * @param cursor
	 *            A Cursor object
	 */
	public void setCursor(Cursor cursor) {
		this.cursor = cursor;
	}

	/**
	 * Set the Unit Cell Manager.
	 * 
	 * @param unitProvider
	 *            A SubscribeCellManager object
	 */
	public void setUnitProvider(SubscribeCellManager unitProvider) {
		this.unitProvider = unitProvider;
	}

	/**
	 * Set listener of page count
	 * 
	 * @param listener
	 *            a pageListener object
	 */
	public void setPageListener(PageCountListener listener) {
		pageListener = listener;
	}

	/**
	 * Set a UnitView which be defined specially.
	 * 
	 * @param view
	 *            a UnitView
	 */
	public void setSpecialUnit(UnitView view) {
		this.specialUnit = view;
	}

	/**
	 * Exchange two units
	 * 
	 * @param frontItem
	 *            state of an unit
	 * @param rearItem
	 *            state of an unit
	 */
	public void swapUnits(ItemState frontItem, ItemState rearItem) {
		unitProvider.swapItems(frontItem, rearItem);
	}

	/**
	 * Get count of unit
	 * 
	 * @return count of unit.
	 */
	public int getUnitCount() {
		return unitProvider.getCount();
	}

	/**
	 * Set a value about layout mode.
	 * 
	 * @param mode
	 *            value about layout mode.
	 */
	public void setLayoutMode(int mode) {
		layoutMode = mode;
	}

	public void setCellSize(int width, int height) {
		cellWidth = width;
		cellHeight = height;
	}

	public void addUnit(ItemState item) {
		unitProvider.addItem(item);
	}

	public ItemState getUnit(int position) {
		return unitProvider.getItem(position);
	}

	public void removeUnit(ItemState item) {
		unitProvider.removeItem(item);
	}

	/**
	 * Page 2 at 12 items per page covers units 24 to 35. The loop is bounded by the cursor count
	 * but reads units from unitProvider, so both counts must agree.
	 */
	protected void fillPage(CellLayout1 layout, int pageIndex) {
		final int itemsperpage = layout.getCellCount();
		final int count = cursor.getCount();
		final int itemStart = pageIndex * itemsperpage;

		int visibleItemsCount = 0;
		for (int i = itemStart; i < count && i < itemStart + itemsperpage;) {
			ItemState item = unitProvider.getItem(i);
			// The special unit is moved onto this page keeping its own layout params, and it still
			// uses up one slot.
			if (specialUnit != null && specialUnit.getItem() == item) {
				ViewParent vp = specialUnit.getParent();
				// A view can have only one parent, so it is detached before being added here.
				if (vp != null) {
					((ViewGroup) vp).removeView(specialUnit);
				}
				layout.addView(specialUnit);
				visibleItemsCount++;
				i++;
			} else {
				View v = createUnitView(item);

				final int r = visibleItemsCount / columns;
				final int c = visibleItemsCount % columns;

				v.setLayoutParams(new CellLayoutParams(c, r, pageIndex,
						visibleItemsCount));

				layout.addView(v);

				visibleItemsCount++;
				i++;
			}
		}
	}

	@Override
	public int getCount() {
		// Changes only through updatePageCount or setPageCount, not when the data changes.
		return pageCount;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CellLayout1 vPage;
		if (convertView != null && convertView instanceof CellLayout1) {
			vPage = (CellLayout1) convertView;
			// A reused page is emptied and regridded. The spacing set at creation is kept.
			vPage.removeAllViews();
			vPage.setGridSize(columns, rows);
		} else {
			vPage = new CellLayout1(context, columns, rows);
			vPage.setMargins(marginPx, marginPx, 0, 0, gapPx);
		}
		vPage.setPageIndex(position);
		fillPage(vPage, position);
		return vPage;
	}
}
