package com.netease.pris.hd.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.pris.atom.data.Subscribe;

/**
 * 带游标的后台管理杂志列表Adapter选择弹出Popup
 * 
 * 
 */
public class SubscribeCursorAdapter2 extends BaseAdapter {

    // ~ Instance fields
    // --------------------------------------------------------------------------------------------

    Context              context;

    Cursor             cursor;

    String keyword = "";

    // ~ Methods
    // --------------------------------------------------------------------------------------------

    /**
     * @param context
     * @param keyword
     * @param cursor
     */
    public SubscribeCursorAdapter2(Context context,String keyword, Cursor cursor) {
        super();
        this.context = context;
        this.keyword = keyword;
        this.cursor = cursor;
    }
    
    /**
     * Closes and clears the cursor, so a second call does nothing.
     */
    public void closeCursor(){
        if(cursor != null){
            cursor.close();
            cursor = null;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    public int getCount() {
        // Reports one row fewer than the cursor holds, so the cursor's last row is never shown.
        return  cursor.getCount() - 1 ;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    public Object getItem(int position) {
        return null;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    public long getItemId(int position) {
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        PopupWindowSubscribeAdapter.SubscribeItem itemView = null;
        if (convertView == null) {
            itemView = new PopupWindowSubscribeAdapter.SubscribeItem(this, context);
        } else {
            itemView = (PopupWindowSubscribeAdapter.SubscribeItem) convertView;
        }

        Bitmap icon;

        String title;
        
        float rank;
        
        int readCount;
        
        int updateCount;
        
        String iconTitle;
        
        

        // Every value below is read from this row, so the move must come first.
        cursor.moveToPosition(position);

        // pic,magazineName,rank,readcount,updatecount
        icon = Subscribe.getDecodedImage(cursor,false);
        title = Subscribe.getTitle(cursor,false);
        rank = Subscribe.getRankFloat(cursor,false);
        readCount = Subscribe.getSubCountValue(cursor,false);
        // Read counts of zero or less are shown as 1.
        if(readCount <= 0 ){
            readCount=1;
        }
        updateCount = Subscribe.getSummary2(cursor);
        iconTitle = Subscribe.getGpName(cursor,false);

        itemView.loadIcon(icon);
        itemView.setTitle(title);
        itemView.setRating(5, rank);
        itemView.setLookCount(readCount);
        itemView.setUpdateCount(updateCount);
        itemView.setIconTitle(iconTitle);
        
        
        
        // The else branch matters because recycled views keep their previous highlight. Only the
        // row whose uid equals the keyword is highlighted.
        if(keyword.equals(Subscribe.getUid(cursor, false))){
            itemView.setHighlighted(true);
        }else{
            itemView.setHighlighted(false);
        }
        
        // Every twelfth row starts a page and shows its page number: positions 0, 12 and 24 show
        // pages 1, 2 and 3.
        if(position % 12 != 0){
            itemView.setPageVisible(false);
        }else{
            itemView.setPageVisible(true);
        }
        
        itemView.setPageNumber(position/12 + 1);

        return itemView;
    }

}
