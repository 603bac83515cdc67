/*
 * View holder for InfoCategorysAdapterHd cells, whose views are looked up by resource name through
 * ResourceUtils. A cell has three alternate areas: a "category" card (cover, title, description),
 * a "sub_item" entry (icon, title, rating, read count, add button, wait progress) and a "more"
 * placeholder. The adapter shows one area and hides the other two. The adapter names this class by
 * its full name in a string passed to setHolderClass, so renaming the class means changing that
 * string as well.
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

public class InfoCategorysAdapterHd$MyViewHodler extends EntryViewHolder
{

	public View categoryView;

	public View subItemView;

	public ShadowImageView cover;

	public HashedImageCallback coverCallback;

	public TextView title;

	public TextView desc;

	public ImageView subImage;

	public ProgressBar waitProgress;

	public TextView subTitle;

	public TextView readCount;

	public RatingBar rating;

	public Button addButton;

	public View moreView;

	@Override
	public void bind(View v)
	{
		// The two containers are found first because the lookups below search inside them; a
		// missing container makes those calls fail on null.
		categoryView = ResourceUtils
				.findViewByName(v.getContext(), "category", v);
		subItemView = ResourceUtils
				.findViewByName(v.getContext(), "sub_item", v);
		cover = (ShadowImageView) ResourceUtils.findViewByName(categoryView
				.getContext(), "image", categoryView);
		title = (TextView) ResourceUtils.findViewByName(categoryView
				.getContext(), "title", categoryView);
		desc = (TextView) ResourceUtils.findViewByName(categoryView
				.getContext(), "desc", categoryView);
		subImage = (ImageView) ResourceUtils.findViewByName(subItemView
				.getContext(), "sub_image", subItemView);
		subTitle = (TextView) ResourceUtils.findViewByName(subItemView
				.getContext(), "sub_title", subItemView);
		rating = (RatingBar) ResourceUtils.findViewByName(subItemView
				.getContext(), "sub_item_rating", subItemView);
		readCount = (TextView) ResourceUtils.findViewByName(subItemView
				.getContext(), "sub_readcount", subItemView);
		addButton = (Button) ResourceUtils.findViewByName(subItemView
				.getContext(), "sub_addsubs", subItemView);
		waitProgress = (ProgressBar) ResourceUtils.findViewByName(subItemView
				.getContext(), "sub_progress_wait", subItemView);
		// "more" is searched from the root view, not inside either container.
		moreView = ResourceUtils.findViewByName(v.getContext(), "more", v);
	}
}
