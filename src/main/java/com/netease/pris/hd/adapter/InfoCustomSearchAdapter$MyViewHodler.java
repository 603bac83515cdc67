package com.netease.pris.hd.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.framework.ShadowImageView;
import com.netease.framework.ui.adapter.EntryViewHolder;
import com.netease.imageloader.HashedImageCallback;
import com.netease.pris.hd.R;

/**
 * Holder for the three alternative layouts of one cell: the category card, the subscribe item and
 * the "more" row. bindEntry switches between them by visibility.
 */
public class InfoCustomSearchAdapter$MyViewHodler extends EntryViewHolder
{
    public View category;

    public HashedImageCallback categoryLoader;

    public ShadowImageView image;

    public TextView categoryTitle;

    public TextView categoryDesc;

    public View subItem;

    public ImageView subImage;

    public TextView subTitle;

    public RatingBar subRating;

    public TextView subReadCount;

    public Button subAddButton;

    public ProgressBar subProgress;

    public TextView subUpdateCount;

    public TextView subDescription;

    public RelativeLayout moreLayout;

    public View moreNowView;

    public View moreText;

    /**
     * Each child is looked up inside its own container. A lookup therefore finds the view in that
     * part of the cell, even if another part uses the same id.
     */
    @Override
    public void bind(View view) {
        category = view.findViewById(R.id.category);
        subItem = view.findViewById(R.id.sub_item);
        // The more container must be a RelativeLayout, or this cast throws ClassCastException.
        moreLayout = (RelativeLayout) view.findViewById(R.id.more);

        image = (ShadowImageView) category.findViewById(R.id.image);
        categoryTitle = (TextView) category.findViewById(R.id.title);
        categoryDesc = (TextView) category.findViewById(R.id.desc);
        ShadowImageView categoryImage = image;

        subImage = (ImageView) subItem
                .findViewById(R.id.sub_image);
        subTitle = (TextView) subItem.findViewById(R.id.sub_title);
        subRating = (RatingBar) subItem
                .findViewById(R.id.sub_item_rating);
        subReadCount = (TextView) subItem
                .findViewById(R.id.sub_readcount);
        subAddButton = (Button) subItem.findViewById(R.id.sub_addsubs);
        subProgress = (ProgressBar) subItem
                .findViewById(R.id.sub_progress_wait);
        subUpdateCount = (TextView) subItem.findViewById(R.id.sub_updatecount);
        subDescription = (TextView) subItem.findViewById(R.id.sub_item_description);

        moreNowView = moreLayout.findViewById(R.id.linearLayout_get_more_now);
        moreText = moreLayout.findViewById(R.id.textView_get_more);
    }

}
