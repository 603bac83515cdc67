package com.netease.pris.hd.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.imageloader.ImageCallback;
import com.netease.imageloader.ImageLoader;
import com.netease.pris.atom.data.ArticleRecord;
import com.netease.pris.hd.R;

/**
 * List row for a catalog entry. It inflates catalog_list_item once and keeps its child views, so a
 * recycled row can be rebound without new lookups.
 */
public class CatalogCursorAdapter$CatalogItem extends LinearLayout {
    RelativeLayout dateLayout;
    TextView weekday;
    TextView date;
    ImageView readedIcon;
    ImageView photo;
    TextView title;
    TextView summary;
    TextView time;

    ImageCallback imageCallback = new CatalogItemImageCallback(this);
    StringBuilder loadBuffer;
    boolean pending;
    String imageUrl;

    final CatalogCursorAdapter owner;

    public CatalogCursorAdapter$CatalogItem(CatalogCursorAdapter owner,
            Context context) {
        super(context);

        this.owner = owner;

        initViews();
    }

    private void initViews() {
        // This one buffer is passed to the image loader on every request and cleared before each
        // one.
        loadBuffer = new StringBuilder();

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout itemLayout = (LinearLayout) inflater.inflate(
                R.layout.catalog_list_item, null);
        addView(itemLayout, lp);

        dateLayout = (RelativeLayout) itemLayout
                .findViewById(R.id.relativeLayout_date);
        weekday = (TextView) itemLayout.findViewById(R.id.textView_weekday);
        date = (TextView) itemLayout.findViewById(R.id.textView_date);
        readedIcon = (ImageView) itemLayout
                .findViewById(R.id.imageView_isReaded);
        photo = (ImageView) itemLayout.findViewById(R.id.imageView_photo);
        title = (TextView) itemLayout.findViewById(R.id.textView_title);
        summary = (TextView) itemLayout.findViewById(R.id.textView_summary);
        time = (TextView) itemLayout.findViewById(R.id.textView_time);
    }

    /**
     * Requests the row image only when owner.displayMode is 0, no load is pending and imageUrl is
     * non-empty. Otherwise it does nothing.
     */
    public void loadImage() {
        if (owner.displayMode == 0
                && !pending && imageUrl != null
                && !TextUtils.isEmpty(imageUrl)) {
            // Empty the buffer so the loader never receives the previous request's contents.
            loadBuffer.delete(0, loadBuffer.length());
            ImageLoader.getInstance().loadImage(loadBuffer, 0, imageUrl,
                    imageCallback, 0, 0);
        }
    }
    /**
     * Rebinds a recycled row. If the URL taken from the record is empty, the photo is hidden.
     * Otherwise the placeholder is shown until the image arrives.
     */
    public void bind(ArticleRecord record) {
        imageUrl = null;

        imageUrl = record.getTimeFormatted();
        if (TextUtils.isEmpty(imageUrl)) {
            photo.setVisibility(View.GONE);
        } else {
            photo.setVisibility(View.VISIBLE);
            photo.setImageResource(R.drawable.listicon_nopic80);
        }

        // Clearing pending lets the next loadImage call issue a request for the new record.
        pending = false;
    }

    public void setWeekday(String weekdayText) {
        weekday.setText(weekdayText);
    }

    /**
     * GONE makes the date header take no space at all, rather than leaving a blank area.
     */
    public void setDateVisible(boolean visible) {
        if (visible) {
            dateLayout.setVisibility(View.VISIBLE);
        } else {
            dateLayout.setVisibility(View.GONE);
        }
    }

    public void setDate(String dateText) {
        date.setText(dateText);
    }

    /**
     * INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift between read
     * and unread rows.
     */
    public void setReadedVisible(boolean visible) {
        if (visible) {
            readedIcon.setVisibility(View.VISIBLE);
        } else {
            readedIcon.setVisibility(View.INVISIBLE);
        }

    }

    public void setTitle(String titleText) {
        title.setText(titleText);
    }

    public void setSummary(String summaryText) {
        summary.setText(summaryText);
    }

    public void setTime(String timeText) {
        time.setText(timeText);
    }
}
