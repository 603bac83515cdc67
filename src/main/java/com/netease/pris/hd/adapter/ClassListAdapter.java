/*
 * List adapter over a raw Vector whose elements are cast to ShareItem. getView reuses a passed-in
 * ClassItemView or creates one, then sets its icon, title and description from the item.
 * ClassItemView inflates open_class_item and keeps references to the picture, duration and
 * set-number views. loadPicture clears the view's loadBuffer and asks the shared ImageLoader for
 * the entry's cover image. Each view uses its own PublicClassItemImageCallback, which is handed
 * the view itself.
 */
package com.netease.pris.hd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.pris.hd.util.ShareItem;

import java.util.Vector;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.netease.imageloader.ImageCallback;
import com.netease.imageloader.ImageLoader;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.hd.R;

/**
 * 公开课  分类列表
 */
public class ClassListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Every element must be a ShareItem, because getView casts without checking.
     */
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
        // The position itself serves as the row id, e.g. row 4 has id 4.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // An element of any other type throws ClassCastException here.
        ShareItem item = (ShareItem) items.get(i);
        ClassListAdapter.ClassItemView itemView;
        if (view == null) {
            itemView = new ClassListAdapter.ClassItemView(this, context);
        } else {
            // A recycled view must be a ClassItemView made by this adapter, or the cast fails.
            itemView = (ClassListAdapter.ClassItemView) view;
        }
        itemView.setIcon(item.icon);
        itemView.setTitle(item.title);
        itemView.setDescription(item.description);
        return itemView;
    }

    public static class ClassItemView extends LinearLayout {
        public TextView duration;

        public TextView whichSet;

        public ImageView picture;

        public RelativeLayout itemLayout;

        public ShareItem model;

        public Context context;

        /**
         * Passed to the loader as the request key and cleared at the start of every loadPicture.
         */
        StringBuilder loadBuffer = new StringBuilder();

        /**
         * Each item view gets its own callback, which holds a reference back to that view.
         */
        ImageCallback imageCallback = new PublicClassItemImageCallback(this);

        final ClassListAdapter owner;

        public ClassItemView(ClassListAdapter owner,
                Context context) {
            super(context);
            this.owner = owner;
            this.context = context;
            initViews();
        }

        public void initViews() {
            // Inflated with a null parent, so the XML root's layout params are dropped and addView
            // applies LinearLayout defaults.
            View layout = LayoutInflater.from(this.context).inflate(
                    R.layout.open_class_item, null);
            itemLayout = (RelativeLayout) layout.findViewById(R.id.openclassitem);
            picture = (ImageView) layout.findViewById(R.id.open_class_picture);
            duration = (TextView) layout.findViewById(R.id.open_class_duration);
            whichSet = (TextView) layout.findViewById(R.id.open_class_which_set);
            addView(layout);
        }

        public void loadPicture(AtomEntry atom) {
            // The buffer is emptied even when the new url is empty, so no earlier key survives for
            // an entry without a cover.
            loadBuffer.delete(0, loadBuffer.length());
            String url = atom.getCoverImageUrl();
            // An empty or null cover url skips the request entirely.
            if (!TextUtils.isEmpty(url)) {
                ImageLoader.getInstance().loadImage(loadBuffer, 0, url,
                        imageCallback, 1, 0);
            }
        }

        public void setDuration(String durationText) {
            duration.setText(durationText);
        }

        public AtomEntry getItem() {
            // model has to be assigned before this is called; a null model throws
            // NullPointerException.
            return model.account;
        }

        public void setWhichSet(String whichSetText) {
            whichSet.setText(whichSetText);
        }
    }
}
