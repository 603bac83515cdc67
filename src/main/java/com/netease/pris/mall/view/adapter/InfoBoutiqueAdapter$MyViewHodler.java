/*
 * View holder for one cell of the boutique adapter, which looks up child views through
 * ResourceUtils resource names. Each cell layout has three alternative sections: a category card,
 * a subscription item and a load-more footer. The adapter shows one of these sections and hides
 * the other two. bind must run before any field is read. The lookups are nested: the three section
 * roots are found in the whole cell, and each child is then searched only inside its own section.
 */
package com.netease.pris.mall.view.adapter;

import android.content.Context;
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
import com.netease.pris.util.ResourceUtils;

public class InfoBoutiqueAdapter$MyViewHodler extends EntryViewHolder {

	public HashedImageCallback imageCallback;
	
	// category
	public ShadowImageView coverImage;
	public TextView titleView;
	public TextView descView;
	public View categoryView;
	public View subItemView;
	public RelativeLayout moreLayout; 
	//subView
	public TextView subTitle;
	public RatingBar subRating;
	public TextView subReadCount;
	public TextView subDescView;
	public TextView updateCountView;
	public ImageView subImage;
	public Button addButton;
	public ProgressBar waitProgress;
	public View getMoreLayout;
	public View getMoreText;
	
	
	@Override
	public void bind(View view) {
		Context context = view.getContext();
		// These three roots must be resolved first, because every later lookup searches inside one
		// of them.
		categoryView = view.findViewById(ResourceUtils.getViewId(context, "category"));
		subItemView = view.findViewById(ResourceUtils.getViewId(context, "sub_item"));
		moreLayout = (RelativeLayout)view.findViewById(ResourceUtils.getViewId(context, "more"));
		// Cover, title and description belong to the category card section.
		coverImage = (ShadowImageView)categoryView.findViewById(ResourceUtils.getViewId(context, "image"));
		titleView = (TextView)categoryView.findViewById(ResourceUtils.getViewId(context, "title"));
		descView = (TextView)categoryView.findViewById(ResourceUtils.getViewId(context, "desc"));
		ShadowImageView cover = coverImage;
		// The icon, title, rating, counts, add button, spinner and description all belong to the
		// subscription item section.
		subImage = (ImageView)subItemView.findViewById(ResourceUtils.getViewId(context, "sub_image"));
		subTitle = (TextView)subItemView.findViewById(ResourceUtils.getViewId(context, "sub_title"));
		subRating = (RatingBar)subItemView.findViewById(ResourceUtils.getViewId(context, "sub_item_rating"));
		subReadCount = (TextView)subItemView.findViewById(ResourceUtils.getViewId(context, "sub_readcount"));
		addButton = (Button)subItemView.findViewById(ResourceUtils.getViewId(context, "sub_addsubs"));
		waitProgress = (ProgressBar)subItemView.findViewById(ResourceUtils.getViewId(context, "sub_progress_wait"));
		updateCountView = (TextView)subItemView.findViewById(ResourceUtils.getViewId(context, "sub_updatecount"));
		subDescView = (TextView)subItemView.findViewById(ResourceUtils.getViewId(context, "sub_item_description"));
		// The footer's progress row and text are searched inside moreLayout; when it binds the
		// footer, the adapter shows the row and hides the text.
		getMoreLayout = moreLayout.findViewById(ResourceUtils.getViewId(context, "linearLayout_get_more_now"));
		getMoreText = moreLayout.findViewById(ResourceUtils.getViewId(context, "textView_get_more"));
	}
	
}
