/*
 * Turns each chapter into one page of absolutely positioned item views. The orientation set
 * through setViewMode decides whether positions index the landscape or the portrait chapter list.
 * Any value other than Configuration.ORIENTATION_LANDSCAPE, including the initial 0, uses the
 * portrait list. For each page, createPageLayout pairs the chapter's nodes with its layout slots.
 * Selected nodes go into bordered slots first, and the rest take the leftover slots in order. A
 * MicroBlogComposeView is built for each pair, sharing the adapter's cursor and click listener.
 * The chapter list for the current orientation must be set before the adapter is asked for a count
 * or a view.
 */
package com.netease.pris.hd.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.pris.hd.R;
import com.netease.pris.hd.compose.Chapter;
import com.netease.pris.hd.compose.ComposeLayout;
import com.netease.pris.hd.compose.ItemInfo;
import com.netease.pris.hd.view.CustomAbsoluteLayout;
import com.netease.pris.hd.view.ComposeClickListener;
import com.netease.pris.hd.view.MicroBlogComposeView;
import com.netease.pris.hd.view.PositionLayoutParams;

import java.util.Vector;

public class ComposeLayoutAdapter extends BaseAdapter {

    Context context;

    Cursor cursor;

    int orientation;
    
    /**
     * Horizontal offset in pixels applied to every page layout, read from content_compose_gap.
     */
    int gap;

    Vector landscapeChapters;

    Vector portraitChapters;
    
    ComposeClickListener listener;

    /**
     * Builds a new page on every call; nothing is cached or reused between calls.
     */
    private CustomAbsoluteLayout createPageLayout(Chapter chapter, Context context) {
        CustomAbsoluteLayout pageLayout = new CustomAbsoluteLayout(context);

        pageLayout.setXOffset(gap);

        Vector nodes = chapter.nodes;
        Vector trunks = chapter.page.items;

        Vector selectedNodes = new Vector();
        Vector normalNodes = new Vector();
        for (int i = 0; i < nodes.size(); i++) {
            ItemInfo node = (ItemInfo) nodes.get(i);
            if (node.selected) {
                selectedNodes.add(node);
            } else {
                normalNodes.add(node);
            }
        }

        // Copy of the chapter's slots. Taken slots are removed from it, so it ends up holding only
        // the free ones while the chapter's own list stays intact.
        Vector usedTrunks = new Vector();
        for (int i = 0; i < trunks.size(); i++) {
            usedTrunks.add(trunks.get(i));
        }

        // selected nodes take the first free highlighted slot
        for (int i = 0; i < selectedNodes.size(); i++) {
            ItemInfo node = (ItemInfo) selectedNodes.get(i);
            for (int j = 0; j < usedTrunks.size(); j++) {
                ComposeLayout trunk = (ComposeLayout) usedTrunks.get(j);
                // Only bordered slots accept selected nodes. When no bordered slot is free, a
                // selected node is not placed.
                if (!trunk.bordered) {
                    continue;
                }
                MicroBlogComposeView item = new MicroBlogComposeView(context, cursor, node, trunk);
                item.setClickListener(listener);
                PositionLayoutParams layoutParams = new PositionLayoutParams(trunk.width, trunk.height,
                        trunk.x, trunk.y);
                pageLayout.addView(item, layoutParams);
                // Removing the slot inside the loop works only because the loop breaks right
                // after.
                usedTrunks.remove(trunk);
                break;
            }
        }

        // Unselected nodes take the remaining slots by index. With slots A (bordered), B and C and
        // one selected node, the selected node gets A and the next two nodes get B and C. There
        // must be at least as many free slots as unselected nodes.
        for (int i = 0; i < normalNodes.size(); i++) {
            ItemInfo node = (ItemInfo) normalNodes.get(i);
            ComposeLayout trunk = (ComposeLayout) usedTrunks.get(i);
            MicroBlogComposeView item = new MicroBlogComposeView(context, cursor, node, trunk);
            item.setClickListener(listener);
            PositionLayoutParams layoutParams = new PositionLayoutParams(trunk.width, trunk.height,
                    trunk.x, trunk.y);
            pageLayout.addView(item, layoutParams);
        }
        
        return pageLayout;
    }

    public ComposeLayoutAdapter(Context context, Cursor cursor, ComposeClickListener listener) {
        this.context = context;
        this.cursor = cursor;
        this.listener = listener;
        
        this.gap = (int)this.context.getResources().getDimension(R.dimen.content_compose_gap);
        
    }
    
    public Vector getLandscapeChapters() {
        return landscapeChapters;
    }

    public void setViewMode(int mode) {
        this.orientation = mode;
    }

    public void setLandscapeChapters(Vector landscapeChapters) {
        this.landscapeChapters = landscapeChapters;
    }

    public Vector getPortraitChapters() {
        return portraitChapters;
    }

    public void setPortraitChapters(Vector portraitChapters) {
        this.portraitChapters = portraitChapters;
    }
    
    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // Landscape shows the landscape chapters; any other orientation shows the portrait ones.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return landscapeChapters.size();
        }
        return portraitChapters.size();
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
        // convertView is ignored; every call builds a new page for the chapter at this position.
        if (this.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return createPageLayout((Chapter) (landscapeChapters.get(position)), context);
        }
        return createPageLayout((Chapter) (portraitChapters.get(position)), context);
    }
}
