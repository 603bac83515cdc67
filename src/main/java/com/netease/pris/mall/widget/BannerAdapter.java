/*
 * Feeds a banner gallery from a list of AtomEntry items, grouping them into rows of columns
 * entries each, one row per gallery position. setItems swaps in new data and reports the entry
 * count to the owner's bannerListener. getCount and getItem derive the row count and each row's
 * contents from items and columns. getView builds or recycles a horizontal LinearLayout holding
 * one image view per entry. Owner BannerView fields (orientation, bannerHeight, spacing,
 * bannerListener) are read on each call rather than cached.
 */
package com.netease.pris.mall.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.activity.util.ViewUtil$PalUrlImageView;
import com.netease.pris.transaction.RequestManager;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.util.ResourceUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * banner 顶部 adapter。
 * 
 */
class BannerAdapter extends BaseAdapter {
    
    /**
     * Flat list of entries; null means no data, and getCount then reports 0 rows.
     */
    private List items;
    private int columns = 1;
    final BannerView owner;
    
    public BannerAdapter(BannerView v) {
        this.owner = v;
        columns = 1;
    }
    /**
     * Read once when the adapter is built, then passed as the last argument of setParams for every
     * image.
     */
    private int imageQuality = RequestManager.getPendingCount();

    private String formatItem(AtomEntry item) {
        // Orientation 2 selects the horizontal cover; both variants pass -1 and the banner height.
        if (owner.orientation == 2) {
            return item.getHorizontalCoverUrl(-1, owner.bannerHeight);
        } else {
            return item.getCoverUrl(-1, owner.bannerHeight);
        }
    }
    
    /**
     * 设置数据，准备重新布局
     */
    final void setItems(LinkedList items, int columnCount) {

        // 更换 column
        if (this.columns != columnCount) {
            this.columns = columnCount;
        }

        // 更换 数据
        if (this.items != items) {
            this.items = items;
            notifyDataSetChanged();
        }
        
        // The listener receives the number of entries, not rows; a null list reports 0.
        if (owner.bannerListener != null) {
            if (this.items == null) {
                owner.bannerListener.onIndexSelected(0);
            } 
            else {
                owner.bannerListener.onIndexSelected(this.items.size());
            }
        }
    }
    
    @Override
    public List getItem(int position) {
        if (items == null) {
            return null;
        }

        // Row position takes entries from position*columns up to, but not including,
        // position*columns+columns, cut at the list end; with 7 entries and 3 columns, position 2
        // yields only entry 6.
        List itemData = new LinkedList();
        int n = position * columns;
        for (; n < items.size() && (n < position * columns + columns); n++) {
            itemData.add(items.get(n));
        }
        return itemData;
    }
    
    @Override
    public int getCount() {
        if (items == null)
            return 0;
        int size = items.size();
        // Ceiling division: 7 entries in 3 columns gives 2 + 1 = 3 rows, and 6 entries gives
        // exactly 2.
        return size / columns + (size % columns > 0 ?  1: 0);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        List itemData = getItem(position);

        LinearLayout rowLayout = null;
        int index = 0;

        if (convertView == null) {
            rowLayout = new LinearLayout(owner.getContext());
            rowLayout.setLayoutParams(new Gallery.LayoutParams(
                    Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setPadding(0, owner.spacing, owner.spacing, 0);
        }
        else {
            // A recycled row keeps its image views; all are hidden first, and those past this
            // row's entry count stay GONE.
            rowLayout = (LinearLayout) convertView;
            index = rowLayout.getChildCount();
            for (int i = 0; i < index; i++) {
                rowLayout.getChildAt(i).setVisibility(View.GONE);
            }
        }

        for (int i = 0, itemCount = itemData.size(); i < itemCount; i++) {
            AtomEntry atom = (AtomEntry) itemData.get(i);

            ViewUtil$PalUrlImageView childImg = null;

            // Existing children are reused in order; only missing ones are created.
            if (i < index) {
                childImg = (ViewUtil$PalUrlImageView) rowLayout.getChildAt(i);
            }
            else {
                childImg = new ViewUtil$PalUrlImageView(owner.getContext());
                childImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Weight 1 with WRAP_CONTENT width lets the images split the row width evenly,
                // each preceded by a spacing margin.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT, 1);
                params.leftMargin = owner.spacing;
                rowLayout.addView(childImg, params);
            }

            // The placeholder is set before the URL so a recycled view does not show the previous
            // entry's image while loading.
            childImg.setImageResource(ResourceUtils.getDrawableId(owner.getContext(), "videolist_nopic"));
            childImg.setVisibility(View.VISIBLE);
            childImg.setParams(2, -1, -1, 2, imageQuality);
            childImg.setUrl(formatItem(atom));
            // The entry is kept as the tag so a click handler can recover it, as
            // BannerItemClickListener does.
            childImg.setTag(atom);
        }
        
        return rowLayout;
    }
    
};
