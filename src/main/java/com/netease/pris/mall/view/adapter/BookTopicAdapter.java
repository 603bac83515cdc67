/*
 * Binds cursor rows to BookItemCell views in a multi-column grid, using the "book_topic_item" row
 * layout and the "book_item_cell" cell layout, both resolved by name. Each bind points a cell at
 * the current cursor row and, when one is set, attaches a single shared click listener.
 */
package com.netease.pris.mall.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.netease.framework.ui.adapter.BuckedEntryLayout;
import com.netease.framework.ui.adapter.EntryViewHolder;
import com.netease.framework.ui.adapter.MultiItemCursorAdapter;
import com.netease.pris.mall.view.BookItemCell;
import com.netease.pris.util.ResourceUtils;

public class BookTopicAdapter extends MultiItemCursorAdapter
{
    /**
     * Shared by every cell; while it is null, this adapter attaches no listener to cells.
     */
    View.OnClickListener itemClickListener;
    
	public BookTopicAdapter(Context context, int columns, Cursor cursor)
	{
		super(context, ResourceUtils.getLayoutId(context, "book_topic_item"),
				ResourceUtils.getLayoutId(context, "book_item_cell"), columns, cursor);
	}

	@Override
	public void setCursor(Cursor newCursor)
	{
		super.setCursor(newCursor);
	}

	@Override
	protected void bindItem(Cursor cursor, int index, int pos,
			EntryViewHolder holder)
	{
		BuckedEntryLayout cellView = holder.entryLayout;
		// A null entry layout, or any view that is not a BookItemCell, is rejected with
		// ClassCastException.
		if (null != cellView && cellView instanceof BookItemCell)
		{
			BookItemCell bltl = (BookItemCell) cellView;
			bltl.bindCursor(cursor);
			// A listener reaches only cells bound after setItemClickListener is called.
			if (itemClickListener != null)
			{
				bltl.setOnClickListener(itemClickListener);
			}
		}
		else
		{
			throw new ClassCastException(
					"this view must instanceof BookTopicListCell...");
		}

	}
	
	public void setItemClickListener(View.OnClickListener listener)
	{
		itemClickListener = listener;
	}

}
