/*
 * A list row that shows two thumbnails side by side, each with its own title, entry and list
 * index. The adapter calls reset to clear a reused row, then the left and right setters, then
 * loadLeft and loadRight. Those request each side's thumbnail from ImageLoader only while the
 * adapter's scrollState is idle. Both sides share one imageCallback but keep separate
 * StringBuilders. A click on either image reports that side's index to adapter.listener. An index
 * of -1, as set by reset, marks an empty side, and a click there reports nothing.
 */
package com.netease.pris.hd.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.imageloader.ImageCallback;
import com.netease.imageloader.ImageLoader;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.hd.R;

public class CatalogPictureAdapter$CatalogPictureItem extends LinearLayout implements View.OnClickListener {

    /**
     * One callback, created with this row, serves requests for both sides.
     */
    ImageCallback imageCallback = new CatalogPictureImageCallback(this);
    ImageView leftImage;
    TextView leftTitle;
    ImageView rightImage;
    TextView rightTitle;
    StringBuilder leftBuffer;
    StringBuilder rightBuffer;

    AtomEntry leftPhoto;
    AtomEntry rightPhoto;
    int leftIndex;
    int rightIndex;
    /**
     * loadLeft and loadRight skip a side whose flag is true; reset clears both flags.
     */
    boolean leftLoaded;
    boolean rightLoaded;

    final CatalogPictureAdapter adapter;

    public CatalogPictureAdapter$CatalogPictureItem(CatalogPictureAdapter adapter, Context context) {
        super(context);
        this.adapter = adapter;
        this.initViews();
    }

    private void initViews() {
        leftBuffer = new StringBuilder();
        rightBuffer = new StringBuilder();

        // The inflater comes from the adapter's stored context, not from getContext().
        LayoutInflater inflater = (LayoutInflater) adapter.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout contentLayout = (LinearLayout) inflater.inflate(R.layout.catalog_list_photo_item, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        this.addView(contentLayout, lp);

        leftImage = (ImageView) contentLayout.findViewById(R.id.imageView_left_photo);
        leftTitle = (TextView) contentLayout.findViewById(R.id.textView_left_photo_title);
        rightImage = (ImageView) contentLayout.findViewById(R.id.imageView_right_photo);
        rightTitle = (TextView) contentLayout.findViewById(R.id.textView_right_photo_title);

        // This row is the click listener for both images and tells them apart in onClick.
        leftImage.setOnClickListener(this);
        rightImage.setOnClickListener(this);
    }

    public void reset() {
        // -1 marks a side with no entry, so onClick ignores a tap there. The placeholders and
        // empty titles replace whatever the row showed for its previous entries.
        leftIndex = -1;
        rightIndex = -1;
        leftImage.setImageResource(R.drawable.list_xiangce_nopic);
        rightImage.setImageResource(R.drawable.list_xiangce_nopic);
        leftTitle.setText("");
        rightTitle.setText("");
        leftPhoto = null;
        rightPhoto = null;
        leftLoaded = false;
        rightLoaded = false;
    }

    public void setLeftIndex(int index) {
        leftIndex = index;
    }

    public void setLeftPhoto(AtomEntry photo) {
        leftPhoto = photo;
    }

    public void setLeftTitle(String text) {
        leftTitle.setText(text);
    }

    // Only load while the list is not scrolling.
    public void loadLeft() {
        // A null photo, as on a side left empty after reset, sends nothing; so does an already
        // loaded side or a scrolling list.
        if ((adapter.scrollState == OnScrollListener.SCROLL_STATE_IDLE) && (leftPhoto != null) && !leftLoaded) {
            String url = leftPhoto.getThumbnailUrl();
            // An entry without a thumbnail URL keeps the placeholder set by reset.
            if (!TextUtils.isEmpty(url)) {
                leftBuffer.delete(0, leftBuffer.length());
                ImageLoader.getInstance().loadImage(leftBuffer, 0, url, imageCallback, 256,
                        0);
            }
        }
    }

    public void setRightIndex(int index) {
        rightIndex = index;
    }

    public void setRightPhoto(AtomEntry photo) {
        rightPhoto = photo;
    }

    public void setRightTitle(String text) {
        rightTitle.setText(text);
    }

    // Only load while the list is not scrolling.
    public void loadRight() {
        if ((adapter.scrollState == OnScrollListener.SCROLL_STATE_IDLE) && (rightPhoto != null) && !rightLoaded) {
            String url = rightPhoto.getThumbnailUrl();
            if (!TextUtils.isEmpty(url)) {
                rightBuffer.delete(0, rightBuffer.length());
                ImageLoader.getInstance().loadImage(rightBuffer, 0, url, imageCallback, 256,
                        0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the two image fields.
        if (v == leftImage) {
            if ((adapter.listener != null) && (leftIndex != -1)) {
                adapter.listener.onItemClick(leftIndex);
            }
        } else if (v == rightImage) {
            if ((adapter.listener != null) && (rightIndex != -1)) {
                adapter.listener.onItemClick(rightIndex);
            }
        }
    }
}
