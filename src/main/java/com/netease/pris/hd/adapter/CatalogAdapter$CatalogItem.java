/*
 * A list row view that inflates the catalog item layout into itself and gives the adapter setters
 * for one entry's weekday, date, title, summary, time and read state. The thumbnail takes two
 * steps. bindPhoto records the entry's thumbnail URL and shows a placeholder or hides the photo.
 * loadImage then asks the shared ImageLoader for that URL only while the adapter's scrollState is
 * idle, passing imageCallback and urlBuffer. For each bound entry, bindPhoto must run before
 * loadImage.
 */
package com.netease.pris.hd.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.imageloader.ImageCallback;
import com.netease.imageloader.ImageLoader;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.hd.R;

public class CatalogAdapter$CatalogItem extends LinearLayout {

    /**
     * Created with a reference to this row and handed to every ImageLoader request this row makes.
     */
    ImageCallback imageCallback = new CatalogItemImageCallback(this); 
    TextView weekdayView, dateView;
    ImageView readedIcon, photoView;
    TextView titleView, summaryView, timeView;
    RelativeLayout dateLayout;
    /**
     * bindPhoto resets this to false, and loadImage sends no request while it is true.
     */
    boolean loading;
    String imageUrl;
    /**
     * One builder is reused for every request and emptied before each load, rather than a new one
     * per call.
     */
    StringBuilder urlBuffer;
    
    final CatalogAdapter adapter;
    
    public CatalogAdapter$CatalogItem(CatalogAdapter adapter, Context context) {
        super(context);
        this.adapter = adapter;
        this.initViews();
    }

    private void initViews() {
        this.urlBuffer = new StringBuilder();
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, then added with fill-parent width and wrap-content height so
        // the row spans the list.
        LinearLayout contentLayout = (LinearLayout) inflater.inflate(R.layout.catalog_list_item, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        this.addView(contentLayout, lp);
        
        dateLayout = (RelativeLayout) contentLayout.findViewById(R.id.relativeLayout_date);
        weekdayView = (TextView) contentLayout.findViewById(R.id.textView_weekday);
        dateView = (TextView) contentLayout.findViewById(R.id.textView_date);
        readedIcon = (ImageView) contentLayout.findViewById(R.id.imageView_isReaded);
        photoView = (ImageView) contentLayout.findViewById(R.id.imageView_photo);
        titleView = (TextView) contentLayout.findViewById(R.id.textView_title);
        summaryView = (TextView) contentLayout.findViewById(R.id.textView_summary);
        timeView = (TextView) contentLayout.findViewById(R.id.textView_time);        
    }
    
    // Only load while the list is not scrolling.
    public void loadImage() {
        // TextUtils.isEmpty is true for null too, so an entry without a thumbnail URL (which
        // bindPhoto hides) never sends a request; a scrolling list also sends none.
        if ((adapter.scrollState == OnScrollListener.SCROLL_STATE_IDLE) && (imageUrl != null)
                && !loading && !TextUtils.isEmpty(imageUrl)) {
            urlBuffer.delete(0,  urlBuffer.length());
            ImageLoader.getInstance().loadImage(urlBuffer, 0, imageUrl, imageCallback, 0, 0);
        }
    }
        
    public void bindPhoto(AtomEntry entry) {
        imageUrl = null;
        imageUrl = entry.getThumbnailUrl();
        // A non-empty URL replaces any image a reused row still shows with the no-picture
        // drawable. An empty or null URL removes the photo from layout with GONE.
        if(!TextUtils.isEmpty(imageUrl)) {
            photoView.setVisibility(View.VISIBLE);
            photoView.setImageResource(R.drawable.listicon_nopic80);
        } else {
            photoView.setVisibility(View.GONE);
        }
        
        // Clearing the flag lets the next loadImage request this entry's URL.
        loading = false;
    }

    public void setWeekday(String text) {
        weekdayView.setText(text);
    }

    /**
     * Read entries hide the marker with INVISIBLE, so it keeps its space and the title does not
     * shift, and take the adapter's readedColor. Unread entries show the marker and use
     * unreadColor.
     */
    public void setReadState(boolean isReaded) {
        if (isReaded) {
            readedIcon.setVisibility(View.INVISIBLE);
            titleView.setTextColor(adapter.readedColor);
        } else {
            readedIcon.setVisibility(View.VISIBLE);
            titleView.setTextColor(adapter.unreadColor);
        }
    }

    public void setDate(String text) {
        dateView.setText(text);
    }

    /**
     * GONE removes the whole date block from layout, unlike the read marker, which only turns
     * INVISIBLE.
     */
    public void setDateVisible(boolean visible) {
        if (visible) {
            dateLayout.setVisibility(View.VISIBLE);
        } else {
            dateLayout.setVisibility(View.GONE);
        }
    }

    public void setTitle(String text) {
        titleView.setText(text);
    }

    /**
     * Same visibility rule as setReadState, but the title colour is left unchanged.
     */
    public void setReadedIconVisible(boolean visible) {
        if (visible) {
            readedIcon.setVisibility(View.VISIBLE);
        } else {
            readedIcon.setVisibility(View.INVISIBLE);
        }
    }

    public void setSummary(String text) {
        summaryView.setText(text);
    }

    public void setTime(String text) {
        timeView.setText(text);
    }

}
