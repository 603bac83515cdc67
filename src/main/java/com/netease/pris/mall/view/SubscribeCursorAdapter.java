/*
 * Binds subscription rows to multi-column cells. Each cell builds a Subscribe from the cursor row
 * and fills title and author by resource-name lookup. It sets a placeholder cover, then asks the
 * shared ImageLoader for the display image, with an ImageLoadCallback holding the adapter, a fresh
 * StringBuilder and the cover view.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.framework.ui.adapter.BuckedEntryLayout;
import com.netease.framework.ui.adapter.EntryViewHolder;
import com.netease.framework.ui.adapter.MultiItemCursorAdapter;
import com.netease.imageloader.ImageLoader;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.util.ResourceUtils;

public class SubscribeCursorAdapter extends MultiItemCursorAdapter {

    public SubscribeCursorAdapter(Context context, int viewLayoutId,
            int colsPerRow, int cursorLoaderId, Cursor cursor) {
        // Layout, columns per row, loader id and cursor are passed to the base adapter unchanged.
        super(context, viewLayoutId, colsPerRow, cursorLoaderId, cursor);
    }

    @Override
    protected void bindItem(Cursor cursor, int row, int col, EntryViewHolder holder) {
        // Called for each cell, with row and column given by the base adapter.
        Subscribe subscribe = new Subscribe(cursor, 1);
        BuckedEntryLayout entryLayout = holder.entryLayout;
        TextView titleView = (TextView)ResourceUtils.findViewByName(context, "textView_name", entryLayout);
        titleView.setText(subscribe.getTitle());

        TextView authorView = (TextView)ResourceUtils.findViewByName(context, "textView_author", entryLayout);
        authorView.setText(subscribe.getBookAuthor());

        ImageView imageView = (ImageView)ResourceUtils.findViewByName(context, "imageView_book", entryLayout);

        // The placeholder stays when the URL is empty and shows until a loaded image replaces it.
        imageView.setImageResource(ResourceUtils.getDrawableId(context, "icon_163_weibo"));
        String url = subscribe.getDisplayImage();
        // The same new StringBuilder goes to both the loader call and the callback.
        StringBuilder sb = new StringBuilder();

        // With no URL no load is started.
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.getInstance().loadImage(sb, 0, url,
                    new ImageLoadCallback(this, sb, imageView), 0, 0);
        }
    }

}
