/*
 * Holds the icon, title and detail views of one row for its owning OfflineItemAdapter.
 */
package com.netease.pris.hd.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ItemViewHolder {
    final OfflineItemAdapter adapter;
    ImageView icon;
    TextView title;
    TextView detail;
    ItemViewHolder(OfflineItemAdapter adapter){
        this.adapter = adapter;
    }
}
