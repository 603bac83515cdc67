/*
 * Book-list adapter for one SubCenterAdapter row group that caps its count at rowLimit and, when
 * more entries exist than are shown, turns the last cell of the last shown row into a "more" link.
 * The base class binds each entry first, and then this class sets the final visibility; the more
 * link carries an AdapterEntryInfo naming the category, row and column. getCount records the full
 * count, so it has to run before binding for the link to appear.
 */
package com.netease.pris.mall.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.LinearLayout;

import com.netease.framework.ui.adapter.BuckedEntryLayout;
import com.netease.framework.ui.adapter.EntryViewHolder;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.mall.view.BookItemCell;
import com.netease.pris.mall.view.BookTopicCell;
import com.netease.pris.util.ResourceUtils;

class BookListRowAdapter extends BookListAdapter {

    final SubCenterAdapter adapter;

    /**
     * Stays -1 until getCount runs, which keeps the more test false.
     */
    private int totalCount = -1;

    private int rowLimit = -1;

    private int categoryIndex = -1;

    public BookListRowAdapter(SubCenterAdapter adapter, Context context, int rowLimit, int columnCount,
            Cursor cursor) {
        // hasMore false keeps the base class from adding its own more entry; this class makes the
        // link itself.
        super(context, columnCount, cursor, false);
        this.adapter = adapter;
        this.rowLimit = rowLimit;

    }

    @Override
    protected void bindItem(Cursor cursor, int index, int column, EntryViewHolder holder, boolean more) {
        // The base binding sets listeners, tags and data first; the code below only overrides
        // visibility and, for the more cell, the payload.
        super.bindItem(cursor, index, column, holder, more);
        Subscribe e = new Subscribe(cursor, 1);
        BuckedEntryLayout layout = holder.entryLayout;
        BookItemCell c = (BookItemCell)ResourceUtils.findViewByName(context, "real_info", layout);
        BookTopicCell t = (BookTopicCell)ResourceUtils.findViewByName(context, "book_topic_cell", layout);

        View vmore = ResourceUtils.findViewByName(context, "more", layout);
        // Example: with rowLimit 2, 3 columns and a base count of 5, getCount gives 2, so index 1
        // in column 2 becomes the more link.
        if (index + 1 == rowLimit && rowLimit < totalCount && column + 1 == columns) {
            // Display "MORE" action
            c.measure(0, 0);
            int h = c.getMeasuredHeight();
            vmore.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
            c.setVisibility(View.GONE);
            t.setVisibility(View.GONE);
            vmore.setVisibility(View.VISIBLE);
            // Shows the get-more text rather than the loading layout that attachList uses.
            View myGetMoreNow = ResourceUtils.findViewByName(context,
                    "linearLayout_get_more_now", vmore);
            myGetMoreNow.setVisibility(View.GONE);
            View myGetMore = ResourceUtils.findViewByName(context, "textView_get_more", vmore);
            myGetMore.setVisibility(View.VISIBLE);
            myGetMore.setOnClickListener(clickListener);
            // Replaces the Subscribe payload set by the base class; categoryIndex stays -1 unless
            // setCategoryIndex ran.
            AdapterEntryInfo lastInfo = new AdapterEntryInfo();
            lastInfo.key = e.getUid();
            lastInfo.position = categoryIndex;
            lastInfo.row = index;
            lastInfo.column = column;

            holder.payload = lastInfo;
            myGetMore.setTag(holder);
        } else {
            if (mode == MODE_CELL) {
                t.setVisibility(View.GONE);
                vmore.setVisibility(View.GONE);
                c.setVisibility(View.VISIBLE);
            } else {
                if (e.isDisplayable()) {
                    c.setVisibility(View.GONE);
                    vmore.setVisibility(View.GONE);
                    t.setVisibility(View.VISIBLE);
                } else {
                    t.setVisibility(View.GONE);
                    vmore.setVisibility(View.GONE);
                    c.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void setCategoryIndex(int index) {
        this.categoryIndex = index;
    }

    @Override
    public int getCount() {
        // Caps at rowLimit: a base count of 7 with a limit of 4 gives 4, and a base count of 3
        // gives 3.
        int count = ((rowLimit < super.getCount()) ? rowLimit : super.getCount());
        totalCount = super.getCount();
        return count;
    }

}
