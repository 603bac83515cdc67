/*
 * Fills a multi-column list from a cursor of subscriptions, where each entry layout holds a book
 * cell, a topic cell and a "more" view, and binding shows only one of them. mode picks the cell:
 * MODE_CELL always uses the book cell with its state binding, while other modes use the topic cell
 * for displayable entries and the book cell otherwise, adding a rank in MODE_POSITION. Every cell
 * shares the one click listener, with the holder as tag and the Subscribe as payload. attachList
 * and detachList switch the visible footer "more" view between a loading layout and a "get more"
 * text.
 */
package com.netease.pris.mall.view.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.framework.ui.adapter.BuckedEntryLayout;
import com.netease.framework.ui.adapter.EntryViewHolder;
import com.netease.framework.ui.adapter.MultiItemCursorAdapter2;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.mall.view.BookItemCell;
import com.netease.pris.mall.view.BookTopicCell;
import com.netease.pris.util.ResourceUtils;

public class BookListAdapter extends MultiItemCursorAdapter2 {

    /**
     * The modes are compared with ==, so mode holds one value at a time; MODE_POSITION works out
     * to 2.
     */
    public static final int MODE_CELL = 1;

    public static final int MODE_POSITION = MODE_CELL << 1;

    /**
     * Stays 0 until setMode runs; 0 takes the non-cell path and adds no rank.
     */
    int mode = 0;

    /**
     * Read at bind time, so views bound before setClickListener keep the listener they were given.
     */
    View.OnClickListener clickListener;

    boolean largeScreen = false;

    public BookListAdapter(Context context, int columnCount, Cursor cursor, boolean hasMore) {
        super(context, ResourceUtils.getLayoutId(context, "book_topic_item"), ResourceUtils
                .getLayoutId(context, "bookstore_list_item"), columnCount, cursor, hasMore);

        // Screen size classes above normal set largeScreen, which only the MODE_CELL binding
        // passes on.
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            largeScreen = true;
        } else {
            largeScreen = false;
        }
    }

    @Override
    public void release() {
        // Drops the listener before the base cleanup so the adapter no longer holds it.
        clickListener = null;
        super.release();
    }

    public void setColumnCount(int column) {
        // Writes the base class's columns field and rebinds only on a real change; setting the
        // same count does nothing.
        if (column != columns) {
            columns = column;
            notifyDataSetChanged();
        }
    }

    @Override
    protected void bindItem(Cursor cursor, int index, int column, EntryViewHolder holder, boolean more) {
        BuckedEntryLayout layout = holder.entryLayout;
        BookItemCell c = (BookItemCell)ResourceUtils.findViewByName(context, "real_info", layout);
        BookTopicCell topic = (BookTopicCell)ResourceUtils.findViewByName(context, "book_topic_cell", layout);

        View vmore = ResourceUtils.findViewByName(context, "more", layout);
        // more is set by the base class for its extra trailing entry.
        if (more) {

            // measure(0, 0) passes unspecified specs, giving the book cell's natural height, which
            // the more view takes so the row keeps one height.
            c.measure(0, 0);
            int h = c.getMeasuredHeight();
            vmore.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, h));
            c.setVisibility(View.GONE);
            topic.setVisibility(View.GONE);
            vmore.setVisibility(View.VISIBLE);
            TextView myGetMore = (TextView)ResourceUtils.findViewByName(context, "textView_get_more", vmore);
            // The get-more text gets the shared listener but no holder tag.
            myGetMore.setOnClickListener(clickListener);
        } else {
            // Built on each bind and stored as the payload so a click handler can read it from the
            // holder tag.
            Subscribe e = new Subscribe(cursor, 1);
            holder.payload = e;
            if (mode == MODE_CELL) {
                topic.setVisibility(View.GONE);
                vmore.setVisibility(View.GONE);
                c.setVisibility(View.VISIBLE);
                c.setOnClickListener(clickListener);
                c.setTag(holder);
                c.bindCursorState(cursor, largeScreen);
            } else {
                if (e.isDisplayable()) {
                    c.setVisibility(View.GONE);
                    vmore.setVisibility(View.GONE);
                    topic.setVisibility(View.VISIBLE);
                    topic.setOnClickListener(clickListener);
                    topic.setTag(holder);
                    topic.bind(e.getDisplayImage(), e.getTitle(), e.getContent());
                } else {
                    topic.setVisibility(View.GONE);
                    vmore.setVisibility(View.GONE);
                    c.setVisibility(View.VISIBLE);
                    c.setOnClickListener(clickListener);
                    c.setTag(holder);
                    c.bindCursor(cursor);
                    // The rank is the cursor's 0-based row, so the first entry gets 0.
                    if (mode == MODE_POSITION) {
                        c.setRank(cursor.getPosition());
                    }
                }
            }
        }
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;

    }

    /*
     * Show load view in the footer
     */
    @Override
    public void attachList(ListView list) {
        // createFooterView only finds a more view that is already on screen; when it returns null
        // nothing changes.
        View v = this.createFooterView(list);
        if (null != v) {
            LinearLayout loadMoreView = (LinearLayout)ResourceUtils.findViewByName(context,
                    "linearLayout_get_more_now", v);
            TextView myGetMore = (TextView)ResourceUtils.findViewByName(context, "textView_get_more", v);
            loadMoreView.setVisibility(View.VISIBLE);
            myGetMore.setVisibility(View.GONE);
        }
    }

    @Override
    public View createFooterView(ListView list) {
        View v = null;
        // getChildCount counts only attached children, so the search needs at least one child past
        // the headers, and the last child is taken to be the footer row.
        if (list.getHeaderViewsCount() < list.getChildCount()) {
            LinearLayout myFooterView = (LinearLayout)list.getChildAt(list.getChildCount() - 1);
            // Returns the first visible entry whose more view is visible; for example, in a
            // 3-column row with the more view in column 2, that view is returned.
            for (int i = 0; i < myFooterView.getChildCount(); ++i) {
                BuckedEntryLayout item = (BuckedEntryLayout)myFooterView.getChildAt(i);
                if (item.getVisibility() == View.VISIBLE) {
                    View vmore = ResourceUtils.findViewByName(context, "more", item);
                    if (vmore.getVisibility() == View.VISIBLE) {
                        v = vmore;
                        break;
                    }
                }
            }
        }
        return v;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void detachList(ListView list) {
        // Reverse of attachList: hides the loading layout and shows the get-more text again.
        View v = this.createFooterView(list);
        if (null != v) {
            LinearLayout loadMoreView = (LinearLayout)ResourceUtils.findViewByName(context,
                    "linearLayout_get_more_now", v);
            TextView myGetMore = (TextView)ResourceUtils.findViewByName(context, "textView_get_more", v);
            loadMoreView.setVisibility(View.GONE);
            myGetMore.setVisibility(View.VISIBLE);
        }
    }
}
