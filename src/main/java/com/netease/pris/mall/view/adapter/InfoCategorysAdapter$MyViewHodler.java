/*
 * View holder for one cell of the category adapter, which resolves child views by name through
 * ResourceUtils.findViewByName. Each cell holds a category card section and a subscription item
 * section, and the adapter shows only one of them. The two section roots are resolved from the
 * cell first. Each child is then searched inside its section, using that section's context. bind
 * must finish before the adapter reads any field.
 */
package com.netease.pris.mall.view.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.netease.framework.ShadowImageView;
import com.netease.framework.ui.adapter.EntryViewHolder;
import com.netease.imageloader.HashedImageCallback;
import com.netease.pris.util.ResourceUtils;

public class InfoCategorysAdapter$MyViewHodler extends EntryViewHolder {

	public HashedImageCallback extraInfo;

	
	//category
	public ShadowImageView coverImage;
	public TextView titleView;
	public TextView descView;
	public View categoryView;
	public View subItemView;
	public TextView subTitle;
	public RatingBar subRating;
	public TextView subReadCount;
	public TextView subUpdateCountView;
	public ImageView subImage;
	public Button addButton;
	public ProgressBar waitProgress;
	
	
	@Override
	public void bind(View view) {
		// These roots must be resolved first, because every later lookup searches inside one of
		// them.
		categoryView = ResourceUtils.findViewByName(view.getContext(), "category", view);
		subItemView = ResourceUtils.findViewByName(view.getContext(), "sub_item", view);
		coverImage = (ShadowImageView)ResourceUtils.findViewByName(categoryView.getContext(), "image", categoryView);
		titleView = (TextView)ResourceUtils.findViewByName(categoryView.getContext(), "title", categoryView);
		descView = (TextView)ResourceUtils.findViewByName(categoryView.getContext(), "desc", categoryView);
		ShadowImageView cover = coverImage;
		subImage = (ImageView)ResourceUtils.findViewByName(subItemView.getContext(), "sub_image", subItemView);
		subTitle = (TextView)ResourceUtils.findViewByName(subItemView.getContext(), "sub_title", subItemView);
		subRating = (RatingBar)ResourceUtils.findViewByName(subItemView.getContext(), "sub_item_rating", subItemView);
		subReadCount = (TextView)ResourceUtils.findViewByName(subItemView.getContext(), "sub_readcount", subItemView);
		addButton = (Button)ResourceUtils.findViewByName(subItemView.getContext(), "sub_addsubs", subItemView);
		waitProgress = (ProgressBar)ResourceUtils.findViewByName(subItemView.getContext(), "sub_progress_wait", subItemView);
		// This field is bound to the view named weibo_username, and the adapter writes account
		// status or content text into it.
		subUpdateCountView = (TextView)ResourceUtils.findViewByName(subItemView.getContext(), "weibo_username", subItemView);
	}
	
}
