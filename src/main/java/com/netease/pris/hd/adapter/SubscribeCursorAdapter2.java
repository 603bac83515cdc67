/*
 * Cursor-backed list of subscriptions shown in pages of 12. getView moves the cursor to the row,
 * reads image, title, rank, subscriber count, update frequency and the gp_name column, and fills a
 * reused or new SubscribeItem. It highlights the row whose uid equals keyword and shows a page
 * header on the first row of every 12. SubscribeItem inflates content_subscribe_list_item. Its
 * loadIcon shows a placeholder, clears loadBuffer and requests the icon through ImageLoader with a
 * SubscribeItemImageCallback. closeCursor closes the cursor and sets it to null, so the adapter
 * must not be asked for counts or views afterwards.
 */
package com.netease.pris.hd.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.pris.atom.data.Subscribe;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.netease.imageloader.ImageCallback;
import com.netease.imageloader.ImageLoader;
import com.netease.pris.hd.R;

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

    /**
     * The constructor overwrites this, and getView calls equals on it, so a null keyword passed in
     * throws there.
     */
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
    
    public void closeCursor(){
        // Safe to call twice: the second call finds null and does nothing.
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
        // One fewer than the cursor's rows, e.g. 25 rows give positions 0 to 23.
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
        SubscribeCursorAdapter2.SubscribeItem itemView = null;
        if (convertView == null) {
            itemView = new SubscribeCursorAdapter2.SubscribeItem(this, context);
        } else {
            itemView = (SubscribeCursorAdapter2.SubscribeItem) convertView;
        }

        String icon;

        String title;
        
        float rank;
        
        int readCount;
        
        String updateCount;
        
        String iconTitle;
        
        

        // Every read below, including the gp_name column, comes from the row this moves to.
        cursor.moveToPosition(position);

        // pic,magazineName,rank,readcount,updatecount
        icon = Subscribe.readImage(cursor,false);
        title = Subscribe.readTitle(cursor,false);
        rank = Subscribe.readRank(cursor,false);
        readCount = Subscribe.readSubCount(cursor,false);
        // A zero or negative count is shown as 1.
        if(readCount <= 0 ){
            readCount=1;
        }
        updateCount = Subscribe.readUpdateFreq(cursor);
        // The cursor must contain a gp_name column; getColumnIndex returns -1 for a missing one
        // and getString then fails.
        iconTitle = cursor.getString(cursor.getColumnIndex("gp_name"));

        itemView.loadIcon(icon);
        itemView.setTitle(title);
        itemView.setRating(5, rank);
        itemView.setLookCount(readCount);
        itemView.setUpdateCount(updateCount);
        itemView.setIconTitle(iconTitle);
        
        
        
        // Both branches set the background, because a recycled view would otherwise keep a
        // highlight from an earlier row.
        if(keyword.equals(Subscribe.readUid(cursor, false))){
            itemView.setHighlighted(true);
        }else{
            itemView.setHighlighted(false);
        }
        
        // The header shows at positions 0, 12, 24 and so on, and is explicitly hidden on other
        // rows for the same recycling reason.
        if(position % 12 != 0){
            itemView.setPageVisible(false);
        }else{
            itemView.setPageVisible(true);
        }
        
        // For example, position 13 gives page 2. The number is set on every row but visible only
        // on header rows.
        itemView.setPageNumber(position/12 + 1);

        return itemView;
    }

    public static class SubscribeItem extends LinearLayout {
    	/**
    	 * Request key handed to the loader; emptied at each loadIcon.
    	 */
    	StringBuilder loadBuffer;

    	/**
    	 * One callback per item view, holding a reference back to it.
    	 */
    	ImageCallback imageCallback = new SubscribeItemImageCallback(this);

    	LinearLayout rootView;
    	RelativeLayout contentLayout;
    	LinearLayout pageLayout;
    	TextView pageText;

    	ImageView icon;

    	TextView title;
    	RatingBar ratingBar;
    	TextView lookCountText;
    	TextView updateCountText;
    	TextView iconTitle;

    	final SubscribeCursorAdapter2 owner;

    	public SubscribeItem(
    			SubscribeCursorAdapter2 adapter, Context context) {
    		super(context);

    		this.owner = adapter;

    		initViews();
    	}

    	private void initViews() {
    		loadBuffer = new StringBuilder();

    		// The inflated root fills the width and wraps its height.
    		LayoutParams ll = new LayoutParams(LayoutParams.MATCH_PARENT,
    				LayoutParams.WRAP_CONTENT);
    		LayoutInflater inflater = (LayoutInflater) owner.context
    				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		rootView = (LinearLayout) inflater.inflate(
    				R.layout.content_subscribe_list_item, null);
    		addView(rootView, ll);

    		contentLayout = (RelativeLayout) rootView
    				.findViewById(R.id.relativeLayout_content);
    		pageLayout = (LinearLayout) rootView
    				.findViewById(R.id.linearLayout_page);

    		pageText = (TextView) rootView.findViewById(R.id.textView_page);
    		icon = (ImageView) rootView.findViewById(R.id.imageView_icon);
    		title = (TextView) rootView.findViewById(R.id.textView_title);
    		ratingBar = (RatingBar) rootView.findViewById(R.id.ratingBar_star);
    		lookCountText = (TextView) rootView.findViewById(R.id.textView_lookCount);
    		updateCountText = (TextView) rootView
    				.findViewById(R.id.textView_updateCount);
    		iconTitle = (TextView) rootView.findViewById(R.id.textView_icon_title);
    	}

    	public void setPageNumber(int pageNumber) {
    		// Every "%x" in the string resource is replaced by the number, e.g. page 3 puts "3" in
    		// its place.
    		String text = owner.context.getString(R.string.number_page);
    		text = text.replace("%x", "" + pageNumber);
    		pageText.setText(text);
    	}

    	public void setRating(int numStars, double rating) {
    		// getView always passes 5 stars; the rank is narrowed to float for the bar.
    		ratingBar.setNumStars(numStars);
    		ratingBar.setRating((float) rating);
    	}

    	public void loadIcon(String iconUrl) {
    		// The placeholder goes up before any request, so a recycled view never keeps the
    		// previous icon. It also stays when the url is empty.
    		icon.setImageResource(R.drawable.listicon_nopic80);
    		loadBuffer.delete(0, loadBuffer.length());
    		if (!TextUtils.isEmpty(iconUrl)) {
    			ImageLoader.getInstance().loadImageWithFlags(loadBuffer, 0, iconUrl,
    					imageCallback, -1, -1, 1, 0);
    		}
    	}

    	public void setHighlighted(boolean highlight) {
    		if (highlight) {
    			contentLayout.setBackgroundResource(R.drawable.bg_reading);
    		} else {
    			// null removes the highlight background entirely.
    			contentLayout.setBackgroundDrawable(null);
    		}
    	}

    	public void setLookCount(int likeCount) {
    		// The number comes first, followed by the people_look text.
    		lookCountText.setText(likeCount
    				+ owner.context.getString(R.string.people_look));
    	}

    	public void setTitle(String titleText) {
    		title.setText(titleText);
    	}

    	public void setPageVisible(boolean hasPageNum) {
    		if (hasPageNum) {
    			pageLayout.setVisibility(View.VISIBLE);
    		} else {
    			// GONE also removes the header's space, so rows without one are shorter.
    			pageLayout.setVisibility(View.GONE);
    		}
    	}

    	public void setUpdateCount(String updateCount) {
    		updateCountText.setText(updateCount);
    	}

    	public void setIconTitle(String iconTitleText) {
    		iconTitle.setText(iconTitleText);
    	}
    }
}
