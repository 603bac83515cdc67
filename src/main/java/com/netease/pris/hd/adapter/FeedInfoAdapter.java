/*
 * Adapter with a fixed count of nine rows and no backing data. The first row is feed_info, the
 * last is subscribe_end_list_item, and every row in between is subscribe_comment_list_item. Items
 * are null and every id is 0.
 */
package com.netease.pris.hd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.pris.hd.R;

public class FeedInfoAdapter extends BaseAdapter {

    Context context;

    LayoutInflater inflater;

    /**
     * With 9 rows, position 0 is the header, position 8 is the end row, and positions 1 to 7 are
     * comment rows.
     */
    int count = 9;

    public FeedInfoAdapter(Context context) {
        this.context = context;
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        inflater = (LayoutInflater) context.getSystemService("layout_inflater");
    }

    public int getCount() {
        return count;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each call inflates a new row.
        View row = null;
        if (position == 0) {
            row = inflater.inflate(R.layout.feed_info, null);
        } else if (position == count - 1) {
            row = inflater.inflate(R.layout.subscribe_end_list_item, null);
        } else {
            row = inflater.inflate(R.layout.subscribe_comment_list_item, null);
        }
        return row;
    }

}
