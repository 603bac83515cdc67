/*
 * Lists offline download entries, each a Map holding a title, an Integer under cur and a percent
 * string. Each row compares its own position with the cur value in its own map to choose a state:
 * finished, downloading with a percentage, or waiting.
 */
package com.netease.pris.hd.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.pris.hd.R;

import java.util.List;
import java.util.Map;

/**
 * 离线下载适配器
 */
public class OfflineItemAdapter extends BaseAdapter{

    private final String TAG = "OfflineItemAdapter";
    Context context;

    /**
     * item list
     */
    public List items;

    LayoutInflater inflater;

    public OfflineItemAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        if (items != null) {
            // Positions past the end return the last entry.
            if (position >= items.size()) {
                position = items.size() - 1;
            }
            return items.get(position);
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.offline_down_item, null);
            holder = new ItemViewHolder(this);
            holder.icon = (ImageView)convertView.findViewById(R.id.odi_item_img);
            holder.title = (TextView) convertView.findViewById(R.id.odi_item_title);
            holder.detail = (TextView) convertView.findViewById(R.id.odi_item_status);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        
        String title = (String) ((Map)items.get(position)).get("title");
        // Unboxed directly, so every map needs a non-null Integer under cur.
        int cur = (Integer) ((Map)items.get(position)).get("cur");
        String percent = (String) ((Map)items.get(position)).get("percent");
        
        holder.title.setText(title);
        
        // With cur 2, rows 0 and 1 show finished in green with the icon, row 2 shows its percent
        // if it has one, and rows 3 onward show waiting. A row equal to cur with an empty percent
        // also falls through to waiting.
        if (position < cur) {
            // The icon switches between VISIBLE and INVISIBLE rather than GONE, so the text stays
            // aligned across all three states.
            holder.icon.setVisibility(View.VISIBLE);
            holder.detail.setVisibility(View.VISIBLE);
            holder.detail.setTextColor(context.getResources().getColor(R.color.odv_font_green));
            holder.detail.setText(R.string.odv_listview_finished);
        }else if (position == cur && !TextUtils.isEmpty(percent)) {
            holder.icon.setVisibility(View.INVISIBLE);
            holder.detail.setVisibility(View.VISIBLE);
            holder.detail.setTextColor(context.getResources().getColor(R.color.odv_font_black));
            // The percent string is passed as the format argument of odv_listview_downloading.
            holder.detail.setText(context.getString(R.string.odv_listview_downloading, percent));
        }else {
            holder.icon.setVisibility(View.INVISIBLE);
            holder.detail.setVisibility(View.VISIBLE);
            holder.detail.setTextColor(context.getResources().getColor(R.color.odv_font_black));
            holder.detail.setText(R.string.odv_state_wait_download);
        }
        return convertView;
    }
}
