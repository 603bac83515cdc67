/*
 * Splits a Vector of AtomEntry items into pages, each shown as a GridView whose cells
 * ClassListAdapter builds from ShareItem title, entry and formatted duration. The screen size
 * class fixes the page size and column counts when the adapter is created, and updatePageCount
 * turns the item count into the page count that getCount returns. Clicks in a page go to a
 * GridItemClickListener that knows the page index.
 */
package com.netease.pris.hd.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.netease.pris.atom.AtomEntry;
import com.netease.pris.hd.R;
import com.netease.pris.hd.util.ShareItem;

import java.util.Vector;

public class PageGridAdapter extends BaseAdapter {

    // 各个itemCell的click事件处理回调
    ItemClickListener itemListener; 
    
    // 每个分页容纳一个GridView
    Vector items;
    AtomEntry currentItem; 
    
    int selectedIndex;
    
    int gridRows;
    
    // 每个分页的item数量
    public int pageSize = 12; 
    
    // 当前总的分页数
    int pageCount; 
    
    /**
     * These counts are static, so each construction overwrites the values that every instance
     * uses.
     */
    public static int landscapeColumns = 4;
    public static int portraitColumns = 3;
    
    GridView gridView = null; 
    
    public PageGridAdapter(Context activity, Vector items) {
        this.context = activity;
        this.items = items;
        // Sizing runs before updatePageCount because the page count divides by pageSize.
        initLayoutSize();
        updatePageCount(); // 计算页数
    }
    
    /**
     * Sizes other than small, normal and large fall to the last branch and keep 4, 3 and 12.
     */
    private void initLayoutSize(){
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;
        
        if (screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            // 横排4个，竖排2个，每页8个
            landscapeColumns = 4;
            portraitColumns = 2;
            pageSize = 8;
        } else if (screenLayout == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            // 横排3个，竖排2个，每页6个
            landscapeColumns = 3;
            portraitColumns = 2;
            pageSize = 6;
        } else if (screenLayout == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            landscapeColumns = 2;
            portraitColumns = 2;
            pageSize = 4;
        } else {
            landscapeColumns = 4;
            portraitColumns = 3;
            pageSize = 12;
        }
        
    }
    
    /**
     * Rounds up: 14 items with pageSize 6 leave 2 over, giving 14/6+1 = 3 pages; 12 items give
     * exactly 2, and an empty list gives 0. Call it again after the items change, since getCount
     * reads only the stored value.
     */
    public void updatePageCount() {
        int rest = items.size() %  pageSize; // 余数
        if (rest > 0) {
            pageCount = items.size() / pageSize + 1;
        } else {
            pageCount = items.size() / pageSize;
        }
    }

    // 设置各个itemCell的click事件处理回调
    public void setItemListener(ItemClickListener listener) {
        this.itemListener = listener;
    }
    
    public Vector getItems() { 
        return items;
    }
            
    // 总页数: 参见updatePageCount()
    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        // A recycled page is reused only if it is a GridView; spacing, columns, adapter and
        // listener are all set again below.
        if (convertView != null && convertView instanceof GridView) {
            gridView = (GridView)convertView; 
        } else {
            gridView = new GridView(context);
        }
        
        int horizontalGap = (int) context.getResources().getDimension(R.dimen.open_class_hor_spac);
        int verticalGap = (int) context.getResources().getDimension(R.dimen.open_class_ver_spac);
        gridView.setHorizontalSpacing(horizontalGap);
        gridView.setVerticalSpacing(verticalGap);
        
        // Any orientation other than landscape or portrait leaves the column count unchanged.
        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridView.setNumColumns(landscapeColumns);
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            gridView.setNumColumns(portraitColumns);
        }

        int pos = pageSize * position;
        
        Vector shareArr = new Vector();
        // Page n covers indices n*pageSize up to (n+1)*pageSize-1, cut off at the list end; with
        // 14 items and pageSize 6, page 2 holds indices 12 and 13.
        while (pos < items.size() && pos < (position + 1) * pageSize) {
            currentItem = (AtomEntry) items.get(pos);
            
            ShareItem shareItem = new ShareItem();
            shareItem.title = currentItem.getTitle(); // 标题
            shareItem.entry = (AtomEntry) items.get(pos); // 内容
            
            // 获取视频的时长
            {
                // Example: 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as "1:02:05",
                // while 125 gives "02:05" with no hour field.
                int time = currentItem.getVideoDuration();
                int hour = time / 3600;
                
                time -= 3600 * hour;
                int min = time / 60;
                
                int sec = time - min * 60;
                
                String timeStr;
                if (hour > 0) {
                    timeStr = String.format("%d:%02d:%02d",hour,min,sec);
                } else {
                    timeStr = String.format("%02d:%02d",min,sec);
                }
                shareItem.duration = timeStr;
            }
            
            shareArr.add(shareItem);
            pos++;
        }// end of while
        
        // A new cell adapter and click listener are set on each call, since a reused grid may have
        // shown another page.
        gridView.setAdapter(new ClassListAdapter(context, shareArr));
        
        AdapterView.OnItemClickListener listener = new GridItemClickListener(this, position);
        
        gridView.setOnItemClickListener(listener);
        
        return gridView;
    }

    
    private Context context; 
}// end of class
