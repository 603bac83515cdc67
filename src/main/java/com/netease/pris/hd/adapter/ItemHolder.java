package com.netease.pris.hd.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder for a comment list row. It keeps the icon, title, content and time views so each is
 * looked up only once.
 */
class ItemHolder
{
    ImageView icon;

    TextView title;

    TextView content;

    TextView time;

    final CommentListAdapter owner;

    ItemHolder(CommentListAdapter owner) {
        this.owner = owner;
    }
}
