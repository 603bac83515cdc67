/*
 * Binds a cursor of subscriptions into a grid, showing each entry as a topic cell when its
 * Subscribe is displayable and as a plain book cell otherwise. The Subscribe becomes the holder's
 * payload, and the holder becomes the shown cell's tag, so the listener from setClickListener can
 * read the entry that was clicked.
 */
package com.netease.pris.mall.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.netease.framework.ui.adapter.BuckedEntryLayout;
import com.netease.framework.ui.adapter.EntryViewHolder;
import com.netease.framework.ui.adapter.MultiItemCursorAdapter;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.mall.view.BookItemCell;
import com.netease.pris.mall.view.BookTopicCell;
import com.netease.pris.util.ResourceUtils;

public class TopicListAdapter extends MultiItemCursorAdapter {

    View.OnClickListener clickListener;

    public TopicListAdapter(Context context, int column, Cursor cursor) {
        super(context, ResourceUtils.getLayoutId(context, "book_topic_item"), ResourceUtils
                .getLayoutId(context, "bookstore_recommend_list_item"), column, cursor);
    }

    @Override
    public void setCursor(Cursor cursor) {
        // Only delegates to the base class.
        super.setCursor(cursor);
    }

    /**
     * bind view
     */
    @Override
    protected void bindItem(Cursor cursor, int row, int column, EntryViewHolder holder) {
        Subscribe e = new Subscribe(cursor, 1);

        BuckedEntryLayout layout = holder.entryLayout;
        holder.payload = e;
        // Looks up views through the layout's own context rather than the adapter's.
        BookItemCell c = (BookItemCell)ResourceUtils.findViewByName(layout.getContext(), "real_info", layout);
        BookTopicCell topic = (BookTopicCell)ResourceUtils.findViewByName(layout.getContext(),
                "book_topic_cell", layout);
        if (e.isDisplayable()) {
            c.setVisibility(View.GONE);
            topic.setVisibility(View.VISIBLE);
            topic.setOnClickListener(clickListener);
            topic.setTag(holder);
            topic.bind(e.getDisplayImage(), e.getTitle(), e.getContent());
        } else {
            c.setVisibility(View.VISIBLE);
            c.setOnClickListener(clickListener);
            c.setTag(holder);

            topic.setVisibility(View.GONE);
            // The book cell reads the cursor at its current row directly instead of the Subscribe.
            c.bindCursor(cursor);
        }

    }

    public void setClickListener(View.OnClickListener listener) {
        // Read at bind time, so it must be set before rows are bound to reach them.
        this.clickListener = listener;

    }

}
