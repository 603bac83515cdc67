package com.netease.pris.hd.gallery;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * An adapter view that shows its items side by side, after the platform's AbsSpinner: it measures
 * itself by the selected item, keeps the views taken off for reuse, and lays out again when the
 * data or the selection change.
 */
public abstract class MyAbsSpinner extends MyAdapterView {

	Adapter adapter;
	final Rect spinnerPadding = new Rect();
	final RecycleBin recycler = new RecycleBin();
	int widthMeasureSpec;
	int heightMeasureSpec;
	private AdapterViewDataObserver dataObserver;

	public MyAbsSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFocusable(true);
		setWillNotDraw(false);
	}

	/**
	 * Lays the children out again, delta pixels moved.
	 */
	abstract void relayout(int delta, boolean animate);

	/**
	 * The height a child takes.
	 */
	abstract int getChildSize(View child);

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	/**
	 * Shows the items of newAdapter, the first one selected.
	 */
	public void setAdapter(Adapter newAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(dataObserver);
			resetList();
		}
		adapter = newAdapter;
		oldSelectedPosition = AdapterView.INVALID_POSITION;
		oldSelectedRowId = AdapterView.INVALID_ROW_ID;
		if (adapter != null) {
			oldItemCount = itemCount;
			itemCount = adapter.getCount();
			checkFocus();
			dataObserver = new AdapterViewDataObserver(this);
			adapter.registerDataSetObserver(dataObserver);
			int position = itemCount > 0 ? 0 : AdapterView.INVALID_POSITION;
			updateSelectionAt(position);
			setNextSelectedPosition(position);
			if (itemCount == 0) {
				checkSelectionChanged();
			}
		} else {
			checkFocus();
			resetList();
			checkSelectionChanged();
		}
		requestLayout();
	}

	/**
	 * Selects position at the next layout.
	 */
	public void setSelection(int position) {
		setNextSelectedPosition(position);
		requestLayout();
		invalidate();
	}

	/**
	 * Reports a selection change that waited while the children moved.
	 */
	void stopFling() {
		checkSelectionChanged();
	}

	void resetList() {
		dataChanged = false;
		needSync = false;
		removeAllViewsInLayout();
		oldSelectedPosition = AdapterView.INVALID_POSITION;
		oldSelectedRowId = AdapterView.INVALID_ROW_ID;
		updateSelectionAt(AdapterView.INVALID_POSITION);
		setNextSelectedPosition(AdapterView.INVALID_POSITION);
		invalidate();
	}

	void recycleAllViews() {
		for (int i = 0; i < getChildCount(); i++) {
			recycler.put(firstPosition + i, getChildAt(i));
		}
	}

	/**
	 * Measures by the selected item plus the padding; keeps the specs for measuring children.
	 */
	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		spinnerPadding.set(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
		if (dataChanged) {
			handleDataChanged();
		}
		int preferredHeight = 0;
		int preferredWidth = 0;
		boolean needsMeasuring = true;
		int position = getSelectedPosition();
		if (position >= 0 && adapter != null && position < adapter.getCount()) {
			View view = recycler.get(position);
			if (view == null) {
				view = adapter.getView(position, null, this);
			}
			if (view != null) {
				recycler.put(position, view);
				if (view.getLayoutParams() == null) {
					view.setLayoutParams(generateDefaultLayoutParams());
				}
				measureChild(view, widthSpec, heightSpec);
				preferredHeight = getChildSize(view) + spinnerPadding.top + spinnerPadding.bottom;
				preferredWidth = view.getMeasuredWidth() + spinnerPadding.left + spinnerPadding.right;
				needsMeasuring = false;
			}
		}
		if (needsMeasuring) {
			preferredHeight = spinnerPadding.top + spinnerPadding.bottom;
			if (MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED) {
				preferredWidth = spinnerPadding.left + spinnerPadding.right;
			}
		}
		preferredHeight = Math.max(preferredHeight, getSuggestedMinimumHeight());
		preferredWidth = Math.max(preferredWidth, getSuggestedMinimumWidth());
		setMeasuredDimension(resolveSize(preferredWidth, widthSpec), resolveSize(preferredHeight,
				heightSpec));
		heightMeasureSpec = heightSpec;
		widthMeasureSpec = widthSpec;
	}

	/**
	 * Views taken off the layout, by adapter position, for the next fill to reuse.
	 */
	class RecycleBin {
		private final SparseArray<View> scrap = new SparseArray<View>();

		void put(int position, View view) {
			scrap.put(position, view);
		}

		/**
		 * Takes the view kept for position out of the bin, null if none.
		 */
		View get(int position) {
			View view = scrap.get(position);
			if (view != null) {
				scrap.delete(position);
			}
			return view;
		}

		/**
		 * Drops the views no fill took back.
		 */
		void clear() {
			for (int i = 0; i < scrap.size(); i++) {
				View view = scrap.valueAt(i);
				if (view.getParent() == null) {
					removeDetachedView(view, true);
				}
			}
			scrap.clear();
		}
	}
}
