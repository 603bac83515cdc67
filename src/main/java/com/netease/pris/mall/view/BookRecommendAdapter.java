/*
 * Binds each row of a subscription cursor into one of two cells in the row layout. Rows whose
 * Subscribe reports isDisplayable use the topic cell, with image, title and summary. Other rows
 * use the book cell, bound straight from the cursor. The unused cell is hidden. The shown cell
 * gets the owning view's leftClickListener and the row holder as its tag, and the holder's payload
 * carries the Subscribe.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.netease.framework.ui.adapter.BuckedEntryLayout;
import com.netease.framework.ui.adapter.EntryViewHolder;
import com.netease.framework.ui.adapter.MultiItemCursorAdapter;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.util.ResourceUtils;

class BookRecommendAdapter extends MultiItemCursorAdapter {
	
	final BookRecommendMoreView view;
	
	/**
	 * Keeps the viewType given at construction, which is also passed to the superclass, and
	 * returns it from getViewType.
	 */
	private int viewType = -1;

	public BookRecommendAdapter(BookRecommendMoreView view, Context context, int itemLayoutId,
			int cellModelKey, int viewType,Cursor c) {
		super(context, itemLayoutId, cellModelKey,  viewType,  c);
		this.view = view;
		this.viewType = viewType;
	}

	public int getViewType() {
		return viewType;
	}
	
	@Override
	protected void bindItem(Cursor cursor, int position, int viewType,
			EntryViewHolder holder) {
		// A new Subscribe is built on every bind from the cursor's current row and stored in
		// holder.payload.
		Subscribe subscribe = new Subscribe(cursor, 1);
		BuckedEntryLayout contentLayout = holder.entryLayout;
		holder.payload = subscribe;
        BookItemCell realCell = (BookItemCell) ResourceUtils
                .findViewByName(context, "real_info", contentLayout);
        BookTopicCell topicCell = (BookTopicCell) ResourceUtils
                .findViewByName(context, "book_topic_cell", contentLayout);
        // Both cells are looked up by resource name on every bind, and each branch sets the
        // visibility of both. A reused row that last showed the other kind of entry is therefore
        // switched correctly.
        if (subscribe.isDisplayable()) {
            realCell.setVisibility(View.GONE);
            topicCell.setVisibility(View.VISIBLE);
            topicCell.setOnClickListener(view.leftClickListener);
            topicCell.setTag(holder);
            topicCell.bind(subscribe.getDisplayImage(), subscribe.getTitle(), subscribe.getSummary());
        } else {
            realCell.setVisibility(View.VISIBLE);
            realCell.setOnClickListener(view.leftClickListener);
            realCell.setTag(holder);
            topicCell.setVisibility(View.GONE);
            realCell.bindCursor(cursor);
        }
	}

}
