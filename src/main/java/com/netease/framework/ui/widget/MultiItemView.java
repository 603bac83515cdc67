package com.netease.framework.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * A list row that shows every row of its own adapter in place, below its header view (child 0,
 * added by the owner).
 */
public class MultiItemView extends LinearLayout {

	Adapter adapter;
	int headerCount;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			refresh();
		}

		@Override
		public void onInvalidated() {
			refresh();
		}
	};

	private final Runnable fill = new Runnable() {
		@Override
		public void run() {
			fillRows();
		}
	};

	/** Redraws the rows on the UI thread; adapters may change their cursor on a worker thread. */
	void refresh() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			fillRows();
		} else {
			post(fill);
		}
	}

	public MultiItemView(Context context) {
		super(context);
	}

	public MultiItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the rows of adapter after the views already in place (the header).
	 */
	public void setAdapter(Adapter newAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		} else {
			headerCount = getChildCount();
		}
		adapter = newAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fillRows();
	}

	/**
	 * Binds each row into the view at its place, reusing the views there.
	 */
	void fillRows() {
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View old = getChildAt(headerCount + i);
			View row = adapter.getView(i, old, this);
			if (row != old) {
				if (old != null) {
					removeViewAt(headerCount + i);
				}
				addView(row, headerCount + i);
			}
		}
		while (getChildCount() > headerCount + count) {
			removeViewAt(getChildCount() - 1);
		}
	}
}
