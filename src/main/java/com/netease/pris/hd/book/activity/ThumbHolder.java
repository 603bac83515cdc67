/*
 * View holder for a cartoon preview row. It pairs the left and right images with the URLs their
 * load callbacks compare against, and holds the progress bar that those callbacks hide.
 */
package com.netease.pris.hd.book.activity;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

class ThumbHolder {

    final CartoonPreviewAdapter owner;

    ProgressBar progressBar;

    LinearLayout container;
    
    ImageView leftImage;
    
    ImageView rightImage;
    
    ImageView previewImage;

    String leftUrl;
    
    String rightUrl;

    ThumbHolder(CartoonPreviewAdapter owner) {
        this.owner = owner;
    }

}
