package com.netease.pris.hd.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.netease.pris.atom.data.ArticleRecord;

/**
 * Each list row shows two cursor records side by side.
 */
public class CatalogPictureCursorAdapter extends CursorAdapter {
	PageChangeListener listener;
	int columns = 0;

	public CatalogPictureCursorAdapter(Context context, Cursor c) {
		super(context, c);
	}

	public CatalogPictureCursorAdapter(Context context, Cursor c,
			boolean autoRequery) {
		super(context, c, autoRequery);
	}

	private String getSummary(ArticleRecord record) {
		String rec = record.getTitle();
		// A missing title is shown as an empty string.
		if (rec == null)
			rec = "";
		return rec;
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}

	public void setListener(PageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void bindView(View view, Context context, Cursor c) {
		if (view instanceof CatalogPictureItem) {
			CatalogPictureItem item = (CatalogPictureItem) view;
			// Each row shows two records side by side
			int count = c.getCount();
			int position = c.getPosition();
			// Row 3 shows records 6 and 7.
			int left = position * 2;
			int right = left + 1;

			item.reset();
			if (left < count) {
				// This moves the cursor off the row position that CursorAdapter set. It is left on
				// the last record read.
				c.moveToPosition(left);
				ArticleRecord recLeft = new ArticleRecord(c);
				item.setLeftItem(recLeft);
				item.loadLeftImage();
				item.setLeftTitle(getSummary(recLeft));
				item.setLeftIndex(left);
			}
			// With an odd count the last row has no right record; reset() has already cleared that
			// half.
			if (right < count) {
				c.moveToPosition(right);
				ArticleRecord recRight = new ArticleRecord(c);
				item.setRightItem(recRight);
				item.loadRightImage();
				item.setRightTitle(getSummary(recRight));
				item.setRightIndex(right);
			}
		}
	}

	@Override
	public int getCount() {
		// Rows rounded up: 7 records give 4 rows. CursorAdapter therefore only positions the
		// cursor on indexes below half the count.
		int count = getCursor().getCount();
		if (count % 2 == 0) {
			count = count / 2;
		} else {
			count = (count / 2) + 1;
		}
		return count;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(position, convertView, parent);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return new CatalogPictureItem(this, context);
	}

}
