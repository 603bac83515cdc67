/*
 * Lists subscription sources or books from a Cursor and adds one footer row at the end. The row
 * count comes from a SubscribeCellManager, and each data row pairs the cursor row at its position
 * with the ItemState the manager holds at that same position, so both must keep the same order.
 * Title, rating, subscriber count and subtitle are read through Subscribe helpers, which pick
 * their columns by showAuthor. Rows alternate even and odd backgrounds by position.
 */
package com.netease.pris.hd.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.netease.pris.atom.FeedType;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.hd.R;
import com.netease.pris.hd.activity.SubscribeCellManager;
import com.netease.pris.hd.view.ItemState;
import com.netease.pris.hd.view.SubscribeItemListener2;
import com.netease.pris.hd.view.SubscribeListItem;

public class SubscribeCursorAdapter extends BaseAdapter {
    
    /**
     * The list types pick the row style and the kind of footer; the two styles below pick the
     * footer's button image and measured height.
     */
    public static final int TYPE_LIST_FULL = 1001;
    public static final int TYPE_LIST_COMPACT = 1002;
    
    public static final int STYLE_BOOK_ADD = 1003;
    public static final int STYLE_ITEM_BUTTON = 1004;

    Context context;
    Cursor cursor;
    SubscribeCellManager dataSource;
    SubscribeItemListener2 itemListener;
    int itemCount, listType, footerStyle;
    int oddColor, evenColor;
    boolean showAuthor;
    
    public static final String TAG = "SubscribeListCursorAdapter";
    
    public SubscribeCursorAdapter(Context context, Cursor cursor, boolean showAuthor, SubscribeItemListener2 itemListener){
        this.context = context;
        this.cursor = cursor;
        this.showAuthor = showAuthor;
        this.itemListener = itemListener;
        evenColor = this.context.getResources().getColor(R.color.feeds_list_item_even_background_color);
        oddColor = this.context.getResources().getColor(R.color.feeds_list_item_odd_background_color);
    }
    
    /**
     * Reads the cursor's current row, so it only holds after getView has moved the cursor.
     */
    private boolean isNormalState() {
        return Subscribe.readAccountType(cursor, showAuthor).equals(FeedType.Normal);
    }
    
    private String getTitle() {
        String ret = Subscribe.readTitle(cursor, showAuthor);
        return ret == null ? "" : ret;
    }
    
    /**
     * With showAuthor set, the subtitle is always empty; otherwise it is the summary, with null
     * turned into an empty string.
     */
    private String getSubtitle() {
        String ret = "";
        if (!showAuthor) {
            ret = Subscribe.readSummary(cursor, false);
            if (ret == null) {
                ret = "";
            }
        }
        return ret;
    }
    
    /**
     * getCount returns only this cached value, so it stays 0 until a data source is set and this
     * runs, and it must run again after the manager changes.
     */
    public void updateCount(){
        itemCount = dataSource.getCount();
    }
    
    public void setListType(int type){
        listType = type;
    }
    
    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }
    
    public void setDataSource(SubscribeCellManager dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Adds the item to the data source; getCount only grows after the next updateCount.
     */
    public void setSubscribeCallback(ItemState item) {
        dataSource.addItem(item);
    }

    public void setFooterStyle(int style) {
        footerStyle = style;
    }

    @Override
    public int getCount() {
        return itemCount;
    }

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
        // The last counted position is always the footer, so data rows are positions 0 to
        // itemCount-2. A full list gets an empty layout there; any other list type gets an add
        // button.
        if(position == itemCount-1){ // last item
            if(listType == TYPE_LIST_FULL){
                return new LinearLayout(context);
            } else {
                RelativeLayout layout = new RelativeLayout(context);
                ImageView btnLine = new ImageView(context);
                int layoutHeight;
                
                int buttonResId = R.drawable.but_listadd;
                // STYLE_BOOK_ADD swaps in the book version of the button; every other style keeps
                // the plain one.
                if (footerStyle == STYLE_BOOK_ADD) {
                    buttonResId = R.drawable.but_listadd_book;
                }
                
                btnLine.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), buttonResId));
                btnLine.setScaleType(ImageView.ScaleType.CENTER);
                if(position %2 == 0){
                    btnLine.setBackgroundResource(R.drawable.feed_list_even_item_bg);
                } else {
                    btnLine.setBackgroundResource(R.drawable.feed_list_odd_item_bg);
                }
                
                // 用一个列表项测量底部按钮的高度
                SubscribeListItem item = new SubscribeListItem(context);
                // The probe item takes the button style when the footer uses it, so the footer
                // matches a row of that style.
                if (footerStyle == STYLE_ITEM_BUTTON) {
                    item.setButtonStyle();
                }
                // Zero measure specs mean unspecified width and height, so the item reports its
                // natural height.
                item.measure(0,0);
                layoutHeight = item.getMeasuredHeight();   
                layout.addView(btnLine, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight));
                ImageView imgView = new ImageView(context);
                imgView.setImageResource(R.drawable.list_line);
                imgView.setScaleType(ImageView.ScaleType.FIT_XY);
                RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The divider image is pinned to the footer's bottom edge across its full width.
                rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layout.addView(imgView, rp);
                return layout;
            }
        }
        SubscribeListItem listItem = new SubscribeListItem(context);
        listItem.setListener(itemListener);
        if(listType == TYPE_LIST_COMPACT){
            listItem.setCompactStyle();
        } else if(listType == TYPE_LIST_FULL){
            listItem.setFullStyle();
        }
        
        ItemState callback = dataSource.getItem(position);
        // The cursor is moved before any read below, since the Subscribe helpers, bindItem and the
        // title and subtitle helpers all use its current row.
        cursor.moveToPosition(position);
        // The row is tagged with the source's uid.
        listItem.setTag(Subscribe.readUid(cursor, showAuthor));
        listItem.setCallback(callback);
        listItem.setAboutVisible(isNormalState());
        listItem.bindItem(showAuthor, cursor);
        listItem.setTitle(getTitle());
        
        if (showAuthor) {
        	listItem.setAuthor(Subscribe.readBookAuthor(cursor));
        }
        
        listItem.setRating(5, Subscribe.readRank(cursor,showAuthor));
        int subNum = Subscribe.readSubCount(cursor,showAuthor);
        // A subscriber count of zero or less is shown as 1.
        if (subNum <= 0) {
            subNum = 1;
        }
        listItem.setLookCount(subNum);
        listItem.setUpdateCount(getSubtitle());
        if(position %2 == 0){
            listItem.setBackgroundResource(R.drawable.feed_list_even_item_bg);
        } else {
            listItem.setBackgroundResource(R.drawable.feed_list_odd_item_bg);
        }
        return listItem;
    }
}
