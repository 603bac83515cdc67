/*
 * Builds each favourites page as an absolute layout, placing stored articles, photos and microblog
 * posts into the slots of a Book's layout template. Item data comes from one shared Cursor, which
 * is moved to each item's row just before that item's view is built. Featured items are matched to
 * bordered slots first, and the remaining items fill the leftover slots in order. setDisplayMode
 * picks which Book list getCount and getView read, so the mode and its list must be set together.
 */
package com.netease.pris.hd.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;

import com.netease.pris.atom.data.ArticleRecord;
import com.netease.pris.hd.R;
import com.netease.pris.hd.compose.Book;
import com.netease.pris.hd.compose.ComposeLayout;
import com.netease.pris.hd.compose.ItemInfo;
import com.netease.pris.hd.view.ArticleComposeView;
import com.netease.pris.hd.view.ComposeClickListener;
import com.netease.pris.hd.view.CustomAbsoluteLayout;
import com.netease.pris.hd.view.MicroBlogComposeView;
import com.netease.pris.hd.view.PhotoComposeView;
import com.netease.pris.hd.view.PositionLayoutParams;

import java.util.Vector;

/**
 * Each position is one Book page, laid out absolutely. Landscape pages through landscapeBooks and
 * any other orientation through portraitBooks. A page is rebuilt on every call.
 */
public class FavoriteAdapter extends BaseAdapter {
    
    private static final String TAG = "FavoriteAdapter";
    /**
     * Shared by every page; addComposeView moves it, so its current row only holds for the item
     * being added.
     */
    Cursor cursor;
    Vector landscapeBooks;
    Vector portraitBooks;
    Context context;
    ComposeClickListener composeListener;
    /**
     * Horizontal offset read from the content_compose_gap dimension and applied to each page
     * layout.
     */
    int gap;
    int orientation;
    
    public FavoriteAdapter(Context activity, Cursor cursor, ComposeClickListener composeListener) {
        this.context = activity;
        this.cursor = cursor;
        this.composeListener = composeListener;
        gap = (int) this.context.getResources().getDimension(R.dimen.content_compose_gap);
    }
    
    private CustomAbsoluteLayout createPageLayout(Book book, Context context) {
        CustomAbsoluteLayout layout = new CustomAbsoluteLayout(context);
        layout.setXOffset(gap);
        
        Vector items = book.chapters;
        Vector layouts = book.shelf.children;
        
        // 分为需要特定布局的项目和其他项目
        Vector featuredItems = new Vector();
        Vector normalItems = new Vector();
        int i;
        for (i = 0; i < items.size(); i++) {
            ItemInfo item = (ItemInfo)items.get(i);
            if (item.selected) {
                featuredItems.add(item);
            } else {
                normalItems.add(item);
            }
        }
        
        // A working copy of the template slots, so taking used slots out leaves
        // book.shelf.children unchanged.
        Vector freeLayouts = new Vector();
        for (i = 0; i < layouts.size(); i++) {
            freeLayouts.add(layouts.get(i));
        }
        
        // 每个特定项目占用第一个可用的特定布局
        for (i = 0; i < featuredItems.size(); i++) {
            ItemInfo item = (ItemInfo)featuredItems.get(i);
            
            for (int j = 0; j < freeLayouts.size(); j++) {
                ComposeLayout slot = (ComposeLayout)freeLayouts.get(j);
                // Only bordered slots take featured items; the first free one is used and removed,
                // so no two items share it. Once bordered slots run out, a featured item is left
                // off the page.
                if (slot.bordered) {
                    addComposeView(item, layout, slot, context);
                    freeLayouts.remove(slot);
                    break;
                }
            }
        }
        
        // 其余项目按顺序使用剩下的布局
        for (i = 0; i < normalItems.size(); i++) {
            addComposeView((ItemInfo)normalItems.get(i),layout, (ComposeLayout)freeLayouts.get(i), context);
        }
        
        return layout;
    }
    
    private void addComposeView(ItemInfo itemInfo, CustomAbsoluteLayout layout, ComposeLayout slot, Context context) {
        AbsoluteLayout composeView = null;
        // The compose view is built from the cursor, so the row is selected first.
        cursor.moveToPosition(itemInfo.index);
        int category = ArticleRecord.getCategory(cursor);
        // Category codes 256, 2048 and 4096 share the article view, 512 uses the photo view and
        // 1024 the microblog view; any other code adds nothing to the page.
        if ((category == 256) ||
                (category == 2048)||
                (category == 4096)) {
            composeView = new ArticleComposeView(context, cursor, itemInfo, slot);
            ((ArticleComposeView)composeView).setClickListener(composeListener);
        } else if (category == 512) {
            composeView = new PhotoComposeView(context, cursor, itemInfo, slot, true);
            ((PhotoComposeView)composeView).setClickListener(composeListener);
        } else if (category == 1024) {
            composeView = new MicroBlogComposeView(context, cursor, itemInfo, slot);
            ((MicroBlogComposeView)composeView).setClickListener(composeListener);
        } else {
            Log.d(TAG, "chooseComposeView none");
            return;
        }
        
        // The slot's size and position become the child's absolute placement.
        PositionLayoutParams params = new PositionLayoutParams(slot.width,slot.height,slot.x,slot.y);
        layout.addView(composeView, params);
    }
    
    public Vector getLandscapeBooks() {
        return landscapeBooks;
    }
    
    /**
     * The new mode takes effect on the next getCount and getView calls.
     */
    public void setDisplayMode(int mode) {
        orientation = mode;
    }
    
    public void setLandscapeBooks(Vector value) {
        landscapeBooks = value;
    }
    
    public Vector getPortraitBooks() {
        return portraitBooks;
    }

    public void setPortraitBooks(Vector value) {
        portraitBooks = value;
    }
    
    @Override
    public int getCount() {
        // The list for the current orientation must be set before the adapter is attached.
        if(orientation == Configuration.ORIENTATION_LANDSCAPE)
            return landscapeBooks.size();
        else
            return portraitBooks.size();
    }

    /**
     * Pages are built on demand from the Book lists, so there is no item object or stable id to
     * return.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CustomAbsoluteLayout layout;
        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layout = createPageLayout((Book) landscapeBooks.get(position), context);
        } else {
            layout = createPageLayout((Book) portraitBooks.get(position), context);
        }
        
        return layout;
    }
}
