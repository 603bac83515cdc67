/*
 * Splits a list of course items into pages of a fixed grid, with one adapter position per page.
 * setPageSize or setGridSize must run first. They fix the columns, rows and items per page and
 * compute pageCount, which getCount returns and which stays 0 until then. getView fills a
 * CellLayout1 with a ClassItemView for each item on that page. Each view moves the shared cursor
 * to its item's index and reads the duration, title and image name from that row. Clicks on an
 * item go to the ClassItemClickListener set through setItemClickListener.
 */
package com.netease.pris.hd.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.pris.hd.R;
import com.netease.pris.hd.compose.ItemInfo;
import com.netease.pris.hd.view.CellLayout1;
import com.netease.pris.hd.view.CellLayoutParams;

import java.util.Vector;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.netease.imageloader.ImageCallback;
import com.netease.imageloader.ImageLoader;
import com.netease.pris.atom.data.ArticleRecord;

/**
 * 在线课程的适配器
 */
public class OpenClassAdapter extends BaseAdapter {

    Context context;

    int gaps;

    int paddingLeftAndRight;

    int paddingTop;

    Cursor cursor;

    ClassItemClickListener listener;

    Vector items;

    int columns;

    int rows;

    int itemsPerPage;
    
    int pageCount;

    public OpenClassAdapter(Context context, Cursor c, Vector classItems) {
        this.context = context;
        this.cursor = c;
        this.items = classItems;

        Resources res = context.getResources();
        gaps = (int) (res.getDimension(R.dimen.open_class_gap));

        paddingLeftAndRight = (int) (res.getDimension(R.dimen.open_class_left_and_right_margin));
        paddingTop = (int) (res.getDimension(R.dimen.open_class_top_margin));
    }

    public int pageOfPosition(int pos) {
        // Requires itemsPerPage to be set. With 6 items per page, position 13 is on page 2.
        return pos / itemsPerPage;
    }

    /**
     * Ceiling division: 10 items at 6 per page give 2 pages, and 12 items also give 2. With no
     * grid set yet, it keeps the old count.
     */
    public void updatePageCount() {
        if (itemsPerPage == 0) {
            return;
        }
        int itemCount = items.size();
        if (itemCount % itemsPerPage == 0) {
            pageCount = itemCount / itemsPerPage;
        } else {
            pageCount = itemCount / itemsPerPage + 1;
        }
    }

    public void setGridSize(int col, int rw) {
        columns = col;
        rows = rw;
        itemsPerPage = columns * rows;
        updatePageCount();
    }

    /**
     * Fits as many columns and rows of items into a page of width x height pixels as its margins
     * and gaps leave room for, at least one of each.
     */
    public void setPageSize(int width, int height) {
        Resources res = context.getResources();
        int itemWidth = res.getDimensionPixelSize(R.dimen.open_class_item_width);
        int itemHeight = res.getDimensionPixelSize(R.dimen.open_class_item_height);
        // n items fit when n * itemWidth + (n - 1) * gaps is at most the width left after both
        // side paddings, which rearranges to this division. Width 1280, padding 40, gap 20 and
        // item width 280 give (1280 - 80 + 20) / 300 = 4 columns.
        int col = (width - paddingLeftAndRight * 2 + gaps) / (itemWidth + gaps);
        // Same rule vertically, with only the top padding removed.
        int rw = (height - paddingTop + gaps) / (itemHeight + gaps);
        // Clamped so a page too small for one item still gets a 1 x 1 grid, which keeps
        // itemsPerPage above 0.
        setGridSize(Math.max(col, 1), Math.max(rw, 1));
    }

    public void setItemClickListener(ClassItemClickListener l) {
        listener = l;
    }

    protected void fillPage(CellLayout1 layout, int pagePos) {
        // Items per page here come from the layout's getCellCount, not from itemsPerPage.
        int itemPerPage = layout.getCellCount();
        int itemCount = items.size();

        int dataStart = pagePos * itemPerPage;
        int dataEnd = dataStart + itemPerPage;

        int code = 0;
        // The last page stops at the end of the list and may hold fewer items.
        for (int i = dataStart; i < itemCount && i < dataEnd; i++) {
            ItemInfo item = (ItemInfo) items.get(i);
            View subView = new OpenClassAdapter.ClassItemView(this, context, item);
            // y runs through all rows before x advances. With 3 rows, code 4 gets x 1 and y 1.
            int x = code / rows;
            int y = code % rows;
            subView.setLayoutParams(new CellLayoutParams(x, y, pagePos, code));
            layout.addView(subView);
            code++;
        }
    }

    /**
     * Uses itemsPerPage. A page past the end returns an empty vector.
     */
    public Vector getPageItems(int page) {
        Vector result = new Vector();
        int itemCount = items.size();
        int dataStart = page * itemsPerPage;
        int dataEnd = dataStart + itemsPerPage;
        for (int i = dataStart; i < itemCount && i < dataEnd; i++) {
            result.add(items.get(i));
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return pageCount;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CellLayout1 realView = null;
        // A recycled page is cleared and given the current grid size, since the grid may have
        // changed since it was built. Only new pages get their margins set here.
        if (convertView == null || !(convertView instanceof CellLayout1)) {
            realView = new CellLayout1(context, columns, rows);
            realView.setMargins(paddingLeftAndRight, paddingLeftAndRight, paddingTop, 0, gaps);
        } else {
            realView = (CellLayout1) convertView;
            realView.removeAllViews();
            realView.setGridSize(columns, rows);
        }
        realView.setPageIndex(position);
        fillPage(realView, position);
        return realView;
    }

    /**
     * One course tile built for a single ItemInfo. It handles its own clicks and makes its own
     * image request.
     */
    public static class ClassItemView extends LinearLayout implements
            View.OnClickListener {
        public TextView duration;

        public TextView whichSet;

        public ImageView picture;

        public RelativeLayout itemLayout;

        public Context context;

        ItemInfo classItem;

        StringBuilder loadBuffer = new StringBuilder();

        boolean active = true;

        ImageCallback imageCallback = new PublicClass1ItemImageCallback(this);

        final OpenClassAdapter owner;

        public ClassItemView(OpenClassAdapter owner,
                Context context, ItemInfo classItem) {
            super(context);
            this.owner = owner;
            this.context = context;
            this.classItem = classItem;
            // Must come before initViews, which reads the image name, duration and title from the
            // cursor at its current position. Nothing may move the shared cursor between the two.
            owner.cursor.moveToPosition(classItem.index);
            initViews();
        }

        public void initViews() {
            View layout = LayoutInflater.from(this.context).inflate(
                    R.layout.open_class_item, null);
            itemLayout = (RelativeLayout) layout.findViewById(R.id.openclassitem);
            itemLayout.setOnClickListener(this);
            picture = (ImageView) layout.findViewById(R.id.open_class_picture);
            duration = (TextView) layout.findViewById(R.id.open_class_duration);
            whichSet = (TextView) layout.findViewById(R.id.open_class_which_set);
            loadPicture();
            int dur = ArticleRecord.getDuration(owner.cursor);
            // The duration is treated as seconds: 3725 gives 1:02:05, and 125, with no hours,
            // gives 02:05.
            int hour = dur / 3600;
            int min = (dur % 3600) / 60;
            int second = dur % 60;
            String durationText;
            if (hour > 0) {
                durationText = String.format("%d:%02d:%02d", hour, min, second);
            } else {
                durationText = String.format("%02d:%02d", min, second);
            }
            setDuration(durationText);
            setWhichSet(ArticleRecord.getTitle(owner.cursor));
            addView(layout);
        }

        public void setDuration(String durationText) {
            duration.setText(durationText);
        }

        public void setHighlight(boolean highlight) {
            itemLayout.setSelected(highlight);
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public void loadPicture() {
            // The buffer is emptied before each request, and an empty image name sends no request.
            loadBuffer.delete(0, loadBuffer.length());
            String url = ArticleRecord.getImageName(owner.cursor);
            if (!TextUtils.isEmpty(url)) {
                ImageLoader.getInstance().loadImage(loadBuffer, 0, url,
                        imageCallback, 1, 0);
            }
        }

        public void setWhichSet(String whichSetText) {
            whichSet.setText(whichSetText);
        }

        public ItemInfo getClassItem() {
            return classItem;
        }

        @Override
        public void onClick(View v) {
            // Only clicks on the tile layout count. The listener must be set through
            // setItemClickListener before any tile is tapped.
            if (v == itemLayout) {
                owner.listener.onItemClicked(classItem);
            }
        }
    }
}
