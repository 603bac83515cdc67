/*
 * Grid adapter over a subscription cursor that lays items out in rows of columns cells and can add
 * one footer cell after the last item. When the row's Subscribe is displayable, its cell shows a
 * category card. Otherwise the cell shows a subscription item with a subscribe button, a rating,
 * counts and an icon. The footer cell shows the load-more layout. subscribingIds comes from the
 * caller and marks items whose subscription is pending, and those items show a spinner instead of
 * the button. Images are requested only while the inherited idle flag is false.
 */
package com.netease.pris.mall.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.framework.ThemeHelper;
import com.netease.framework.ui.adapter.BuckedEntryLayout;
import com.netease.framework.ui.adapter.EntryViewHolder;
import com.netease.framework.ui.adapter.MultiItemCursorAdapter;
import com.netease.imageloader.ImageLoader;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.util.ResourceUtils;

import java.util.HashSet;

public class InfoBoutiqueAdapter extends MultiItemCursorAdapter {

	OnSubscribeClickListener2 itemListener;
	OnSubscribeActionListener subscribeListener;
	boolean showFooter = true;
	/**
	 * Uids of items with a subscription in progress; a null set means no item shows the spinner.
	 */
	protected HashSet subscribingIds;
	
	/**
	 * Unlike the other constructors, this one leaves subscribingIds null and does not call
	 * setViewClass.
	 */
	public InfoBoutiqueAdapter(final Context context, final int styleId,
			final int resId, final int colum,
			final Cursor cursor) {
		super(context, styleId, resId, colum, cursor);
	}
	
	public InfoBoutiqueAdapter(HashSet subscribingIds,final Context context, final int styleId,
			final int resId, final int colum,
			final Cursor cursor) {
		super(context, styleId, resId, colum, cursor);
		// bindItem casts each holder to InfoBoutiqueAdapter$MyViewHodler, so this name must match
		// that class.
		setViewClass("com.netease.pris.mall.view.adapter.InfoBoutiqueAdapter$MyViewHodler");
		this.subscribingIds = subscribingIds;
	}
	
	public InfoBoutiqueAdapter(HashSet subscribingIds,final Context context, final int styleId,
			final int resId,final Cursor cursor) {
		// Defaults to two columns.
		this(subscribingIds,context, styleId, resId, 2, cursor);
	}

	public void setColumnCount(int columns) {
		// Redraws only on a real change, because getCount's row count depends on columns.
		if( columns != this.columns ) {
			this.columns = columns;
			this.notifyDataSetChanged();
		}
	}
	
	@Override
    protected void bindRow(final int row, final LinearLayout layout,
            final boolean reuse) {
        // Cell c of row r shows cursor position r*columns+c. Example: with 2 columns, 3 items and
        // the footer on, row 1 gives positions 2 and 3, so 2 is an item and 3 equals the count and
        // becomes the footer.
        for (int c = 0; c < columns; ++c) {
            BuckedEntryLayout cell = (BuckedEntryLayout) layout.getChildAt(c);
            int pos = row * columns + c;
            
            if (pos < cursor.getCount()) {
                cursor.moveToPosition(pos);
                bindCell(cursor, row, c, cell, reuse);
                cell.setVisibility(View.VISIBLE);
            }
            else if (pos == cursor.getCount() && showFooter) {
                bindCell(null, row, c, cell, reuse);
                cell.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the unused cell's space in the row.
                cell.setVisibility(View.INVISIBLE);
            }
        }
    }
	
	@Override
	protected void bindItem(Cursor c, int row, int column, EntryViewHolder holder) {
		InfoBoutiqueAdapter$MyViewHodler viewHolder = (InfoBoutiqueAdapter$MyViewHodler)holder;
		// A null cursor marks the footer cell, which bindRow passes for the position just after
		// the last item.
		if(c==null){
			//footer
			viewHolder.subItemView.measure(0,0);
			int height = viewHolder.subItemView.getMeasuredHeight();
			android.widget.LinearLayout.LayoutParams lp = 
					new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
			viewHolder.moreLayout.setLayoutParams(lp);
			viewHolder.moreLayout.setVisibility(View.VISIBLE);
			viewHolder.subItemView.setVisibility(View.GONE);
			viewHolder.categoryView.setVisibility(View.GONE);
			viewHolder.getMoreText.setVisibility(View.GONE);
			viewHolder.getMoreLayout.setVisibility(View.VISIBLE);
			// The entry's own listener is cleared, so only moreLayout reacts to clicks here; the
			// return skips the item listener set at the end.
			holder.entryLayout
        	.setOnClickListener(null);
			
			viewHolder.moreLayout.setOnClickListener(new ActionClickListener(this));
			return;
		}
		Subscribe subscribe = new Subscribe(c, 1);
		if(subscribe.isDisplayable()){
			viewHolder.moreLayout.setVisibility(View.GONE);
			viewHolder.subItemView.setVisibility(View.GONE);
			viewHolder.categoryView.setVisibility(View.VISIBLE);
			viewHolder.titleView.setText(subscribe.getTitle());
			viewHolder.descView.setText(subscribe.getContent());
			StringBuilder sb = new StringBuilder();
			ImageView iv = viewHolder.coverImage;
			iv.setImageResource(ResourceUtils.getDrawableId(context, "source_icon_nopic"));
			// The placeholder is always set first, and the same StringBuilder is stored as the tag
			// and passed to the loader.
			if(!idle){
				iv.setTag(sb);
				ImageLoader.getInstance().loadImage(sb, 1, subscribe.getDisplayImage(),
			            new ThumbnailLoadCallback(this, iv), 
			           	2, 0);
			}
		}else{
			viewHolder.moreLayout.setVisibility(View.GONE);
			viewHolder.subItemView.setVisibility(View.VISIBLE);
			viewHolder.categoryView.setVisibility(View.GONE);
			Subscribe sub = new Subscribe(c, 1);
			AdapterItemInfo info = new AdapterItemInfo();
			// The button tag carries the uid and cursor position, and the spinner tag carries the
			// uid followed by "wait".
			info.key = sub.getUid();
			info.position = c.getPosition();
			viewHolder.addButton.setTag(info);
			AdapterItemInfo waitInfo = new AdapterItemInfo();
			waitInfo.key = sub.getUid()+"wait";
			viewHolder.waitProgress.setTag(waitInfo);
			// A uid in subscribingIds swaps the add button for the spinner.
			if(subscribingIds!=null && subscribingIds.contains(sub.getUid())){
				viewHolder.addButton.setVisibility(View.GONE);
				viewHolder.waitProgress.setVisibility(View.VISIBLE);
			}else{
				viewHolder.addButton.setVisibility(View.VISIBLE);
				viewHolder.waitProgress.setVisibility(View.GONE);
			}
			//add button
			if(sub.isSubscribed()){
				viewHolder.addButton.setBackgroundResource(
						ThemeHelper.getInstance(context).resolveColor(ResourceUtils.getDrawableId(context, "but_icon_subscribed")));
				viewHolder.addButton.setClickable(false);
			}else{

				viewHolder.addButton.setBackgroundResource(
						ThemeHelper.getInstance(context).resolveColor(ResourceUtils.getDrawableId(context, "but_icon_add_bg")));
				viewHolder.addButton.setClickable(true);
				viewHolder.addButton.setOnClickListener(new SubscribeClickListener2(this,sub));
			}
			
			//big title
			viewHolder.subTitle.setText(sub.getTitle());
			// Items with an account hide the rating, reader count, update count and description.
			if(sub.hasAccount()){
				//weibo
				viewHolder.subReadCount.setVisibility(View.GONE);
				viewHolder.subRating.setVisibility(View.GONE);
				viewHolder.updateCountView.setVisibility(View.GONE);
				viewHolder.subDescView.setVisibility(View.GONE);
			}else{
				viewHolder.subRating.setVisibility(View.VISIBLE);
				viewHolder.subRating.setNumStars(5);
				viewHolder.subRating.setRating(sub.getRank());
				viewHolder.subReadCount.setVisibility(View.VISIBLE);
				// A negative subscriber count is shown as 0.
				int count = sub.getSubCount()>0?sub.getSubCount():0;
				viewHolder.subReadCount.setText(context.getString(ResourceUtils.getStringId(context, "subscribe_people_count_format_text"),count));
				if(sub.getUpdateFreq()!=null&&!sub.getUpdateFreq().equals("")){
					viewHolder.updateCountView.setVisibility(View.VISIBLE);
					viewHolder.updateCountView.setText(context.getString(ResourceUtils.getStringId(context, "subscribe_week_update_count_format_text"),sub.getUpdateFreq()));
				}
				viewHolder.subDescView.setVisibility(View.VISIBLE);
				viewHolder.subDescView.setText(sub.getSummary());
			}
			StringBuilder sb = new StringBuilder();
			ImageView iv = viewHolder.subImage;
			iv.setImageResource(ResourceUtils.getDrawableId(context, "source_icon_nopic"));
			if(!idle){
				iv.setTag(sb);
				ImageLoader.getInstance().loadImageWithFlags(sb, 1, sub.getDisplayImage(),
			            new BitmapLoadCallback(this, iv), 
			            80, 80,
			            2, 0);
			}
		}
		// Runs for both displayable and other rows, so every item cell gets a click listener built
		// from a new Subscribe on the same cursor row.
		BuckedEntryLayout entryLayout = holder.entryLayout;
		Subscribe sub1 = new Subscribe(c, 1);
		entryLayout.setOnClickListener(new SubscribeActionClickListener(this, sub1));
	}

	public void setItemListener(OnSubscribeClickListener2 l) {
		itemListener = l;
	}
	
	public void setSubscribeListener(OnSubscribeActionListener l){
		subscribeListener = l;
	}
	
	public void setShowFooter( boolean show ) {
		showFooter = show;
	}
	
	@Override
    public int getCount() {
        // A null or closed cursor gives no rows, not even the footer.
        if (cursor == null || cursor.isClosed()) return 0;
        
        double count = cursor.getCount();
        
        // Add footer
        if ( showFooter ) count += 1.0;
        
        // Counts rows, not items: 5 items plus the footer in 2 columns give ceil(6/2) = 3 rows,
        // and 4 items without the footer give 2 rows.
        int rowCount = (int)Math.ceil(count/(double)columns);
        
        return rowCount;
    }

}
