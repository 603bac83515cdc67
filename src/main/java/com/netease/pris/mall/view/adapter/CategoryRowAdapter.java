/*
 * Binds one category's cursor into a capped grid of book cells for MallRecommendAdapter, choosing
 * a topic cell or a plain book cell for each Subscribe. When the category holds more entries than
 * are shown, the last cell becomes a "more" view. Each bound holder carries an AdapterItemInfo
 * payload, and all clicks go to the owner's itemClickListener. getCount must run before binding
 * because it records the full count that the more test uses.
 */
package com.netease.pris.mall.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.LinearLayout;

import com.netease.framework.ui.adapter.BuckedEntryLayout;
import com.netease.framework.ui.adapter.EntryViewHolder;
import com.netease.framework.ui.adapter.MultiItemCursorAdapter;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.mall.view.BookItemCell;
import com.netease.pris.mall.view.BookTopicCell;
import com.netease.pris.util.ResourceUtils;

class CategoryRowAdapter extends MultiItemCursorAdapter {

    /**
     * Holds the full count from the base class, set by getCount; -1 keeps the more test false
     * until then.
     */
    private int totalCount = -1;
    private int rowLimit = -1;
    /**
     * Kept here because getSubscribe uses it to map a row and column to a cursor position.
     */
    private int columnCount = -1;
    private int rowIndex = -1;

    final MallRecommendAdapter owner;
    public CategoryRowAdapter(MallRecommendAdapter owner,Context context, int menuId, int layoutId,
            int rowLimit,int column,Cursor cursor) {
        super(context, menuId, layoutId, column, cursor);
        this.owner = owner;
        this.rowLimit = rowLimit;
        this.columnCount = column;
    }

    public int getColumnCount() {
        return this.columnCount;
    }
    /**
     * Stores the list position of this category. bindItem copies it into AdapterItemInfo.position,
     * and MallRecommendAdapter.getSubscribe takes it as its tag.
     */
    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }
    @Override
    protected void bindItem(Cursor cursor, int index, int column, EntryViewHolder holder) {
        Subscribe e = new Subscribe(cursor, 1);
        BuckedEntryLayout layout = holder.entryLayout;
        // Payload read by the shared click listener: key is the uid, position is the category
        // position.
        AdapterItemInfo itemInfo = new AdapterItemInfo();
        itemInfo.key = e.getUid();
        itemInfo.position = this.rowIndex;
        itemInfo.row = index;
        itemInfo.column = column;
        holder.payload = itemInfo;
        BookItemCell c = (BookItemCell)ResourceUtils.findViewByName(context, "real_info", layout);
        BookTopicCell topic = (BookTopicCell)ResourceUtils.findViewByName(context, "book_topic_cell", layout);
        View more = ResourceUtils.findViewByName(context, "more", layout);
        // Example: with rowLimit 4, 1 column and 10 entries, getCount returns 4, so the entry at
        // index 3 becomes the more view.
        if (index + 1 == rowLimit && rowLimit < totalCount && column + 1 == columnCount) {
            // With several columns, the more view copies the height this entry's own cell would
            // have, measured with unspecified specs, so it lines up with its neighbors; with one
            // column it keeps its layout height.
            if (1 < columnCount) {
                int h = 0;
                if (e.isDisplayable()) {
                    topic.measure(0, 0);
                    h = topic.getMeasuredHeight();
                } else {
                    c.measure(0, 0);
                    h = c.getMeasuredHeight();
                }

                more.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
            }
            c.setVisibility(View.GONE);
            topic.setVisibility(View.GONE);

            more.setVisibility(View.VISIBLE);
            // owner.itemClickListener is read at bind time, so a listener set later reaches only
            // rows bound after it.
            more.setOnClickListener(owner.itemClickListener);
            more.setClickable(true);
            more.setTag(holder);

            // selected marks the payload as the more entry so the listener can tell it apart from
            // a book.
            itemInfo.selected = true;

        } else {
            if (e.isDisplayable()) {
                c.setVisibility(View.GONE);
                topic.setVisibility(View.VISIBLE);
                topic.setOnClickListener(owner.itemClickListener);
                topic.setTag(holder);
                topic.bind(e.getDisplayImage(), e.getTitle(), e.getContent());
            } else {
                c.setVisibility(View.VISIBLE);
                c.setOnClickListener(owner.itemClickListener);
                c.setTag(holder);
                c.bindSubscribe(e);
                topic.setVisibility(View.GONE);
            }

            more.setVisibility(View.GONE);
            itemInfo.selected = false;
        }
    }

    @Override
    public int getCount() {
        // Example: a base count of 9 with a limit of 4 returns 4 and leaves totalCount at 9.
        int count = ((rowLimit < super.getCount()) ? rowLimit : super.getCount());
        totalCount = super.getCount();
        return count;
    }
}
