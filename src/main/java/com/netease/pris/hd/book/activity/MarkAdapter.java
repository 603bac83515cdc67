/*
 * Feeds bookmark rows to a list from the owning BookTocActivity's markArray, which every call
 * reads afresh, so the adapter keeps no copy and shows whatever array the activity holds. Each row
 * shows the bookmark's reading progress worked out by the BookModel singleton, its modification
 * time and its text.
 */
package com.netease.pris.hd.book.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.pris.hd.R;
import com.netease.pris.reader.page.BookModel;
import com.netease.pris.reader.page.Bookmark;

import java.text.SimpleDateFormat;
import java.util.Date;

class MarkAdapter extends BaseAdapter {
    final BookTocActivity activity;

    MarkAdapter(BookTocActivity bookTocActivity) {
        this.activity = bookTocActivity;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // A null array counts as an empty list, so no rows are drawn.
        return activity.markArray == null ? 0 : activity.markArray.length;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return activity.markArray == null ? null : activity.markArray[position];
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; all three text views are overwritten below, so no
        // values from an earlier bookmark stay visible.
        View view = convertView;
        if (activity.markArray == null || view == null) {
            view = activity.getLayoutInflater().inflate(
                    R.layout.book_mark_item, parent, false);
        }
        // getProgress combines the chapter with the position inside it, and the result is scaled
        // by 100 with two decimals, so 0.1234 shows as "12.34%".
        Bookmark mark = activity.markArray[position];
        // 显示进度
        ((TextView)view.findViewById(R.id.mark_percentage))
                .setText(String.format("%.2f%%",
                        BookModel.getInstance().getProgress(mark.chapter,
                                mark.percentage) * 100));
        // 显示日期
        ((TextView)view.findViewById(R.id.mark_date)).setText(new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss").format(new Date(
                mark.modificationTime)));
        // 显示文字
        ((TextView)view.findViewById(R.id.mark_text)).setText(mark.text);
        return view;
    }

}
