/*
 * Shows a Vector of BitmapInfo categories as rows with a title and an optional thumbnail, and
 * marks one row as the current selection. getView reuses rows through a ListItemHolder kept in the
 * view tag, gives the selected row its own background, and starts an asynchronous thumbnail load
 * whose result goes to the holder through ImageLoadCallback. The selection is only stored here, so
 * the list must be redrawn before a new selection shows.
 */
package com.netease.pris.hd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.imageloader.ImageLoader;
import com.netease.pris.atom.ApiAction;
import com.netease.pris.hd.R;
import com.netease.pris.hd.util.BitmapInfo;

import java.util.Vector;

public class CategoryListAdapter extends BaseAdapter {
    
    Vector categories;
    private Context context;
    
    LayoutInflater inflater;
    // 记录当前所选择的分类
    private int selectedPosition = -1; 
            
    int pendingIndex = 0; 
    
    // 创建默认的分类无选中
    public CategoryListAdapter(Context activity, Vector items) {
        this.context = activity;
        this.categories = items;
        this.inflater = LayoutInflater.from(this.context);
    }
    
    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView; 
        ListItemHolder holder = null;
        // Only a freshly inflated row builds a holder; a recycled row already carries one in its
        // tag, and the tag is read back below in both cases.
        if(convertView == null){
            view = inflater.inflate(R.layout.category_list, parent, false);
            holder = new ListItemHolder(this);
            holder.thumb = (ImageView) view.findViewById(R.id.img_category_icon);
            holder.title = (TextView) view.findViewById(R.id.category_title);
            holder.container = (LinearLayout) view.findViewById(R.id.cate_line);
            holder.boundUrl = new StringBuilder();
            view.setTag(holder);
        }
        holder = (ListItemHolder)view.getTag();
        
        BitmapInfo category = (BitmapInfo)categories.get(position);
        
        holder.title.setText(category.title);
        // Selected, pressed and background are set in both branches, because a recycled row may
        // still carry the state of the row it showed before.
        if(selectedPosition == position){
            // 选中项使用选中状态的背景
            holder.container.setSelected(true);
            holder.container.setPressed(true);
            holder.container.setBackgroundResource(R.drawable.contentc_index_select_bg_normal);
        } else {
            holder.container.setSelected(false);
            holder.container.setPressed(false);
            holder.container.setBackgroundResource(R.drawable.contentc_list1st_bg);
        }
        
        // A new StringBuilder is made on each call, stored as the thumbnail's tag and handed to
        // the loader with the callback, so each binding of a recycled row gets its own marker.
        StringBuilder echoPoint = new StringBuilder();
        holder.thumb.setTag(echoPoint);
        ImageLoadCallback callback = new ImageLoadCallback(this, holder);
        String thumbUrl = category.account.getLinkHref(ApiAction.EConverThumbnail);
        // A null or empty thumbnail link hides the icon; otherwise the old bitmap is cleared and
        // the icon stays hidden while the load runs.
        if(thumbUrl == null || thumbUrl.equals("")){
            holder.thumb.setVisibility(View.GONE);
        } else {
            holder.thumb.setImageBitmap(null);
            holder.thumb.setVisibility(View.GONE);
            ImageLoader.getInstance().loadImageWithFlags(echoPoint, 2, thumbUrl, callback, -1, -1, 1, 0);
        }
        return view;
    }
}
