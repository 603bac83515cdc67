package com.netease.pris.hd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.pris.hd.util.ShareItem;

import java.util.Vector;

/**
 * 公开课  分类列表
 */
public class ClassListAdapter extends BaseAdapter {
    private Context context;
    private Vector items;

    public ClassListAdapter(Context context, Vector items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids shift when items are inserted or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Every element must be a ShareItem; any other type throws ClassCastException here.
        ShareItem item = (ShareItem) items.get(i);
        PublicClassAdapter.ClassItemView itemView;
        // A recycled row is reused only when one is passed in, and it must then be a
        // ClassItemView.
        if (view == null) {
            itemView = new PublicClassAdapter.ClassItemView(this, context);
        } else {
            itemView = (PublicClassAdapter.ClassItemView) view;
        }
        itemView.setIcon(item.icon);
        itemView.setTitle(item.title);
        itemView.setDescription(item.description);
        return itemView;
    }
}
