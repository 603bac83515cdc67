/*
 * A list cell built on BuckedEntryLayout. Once the layout is inflated, it hides the real_info,
 * book_topic_cell and more children, so only the remaining parts of the shared layout are shown.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.netease.framework.ui.adapter.BuckedEntryLayout;
import com.netease.pris.util.ResourceUtils;

public class BookRecommendCell extends BuckedEntryLayout {

	public BookRecommendCell(Context context) {
		super(context);
	}

	public BookRecommendCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookRecommendCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		ResourceUtils.findViewByName(getContext(), "real_info", this).setVisibility(View.GONE);
		ResourceUtils.findViewByName(getContext(), "book_topic_cell", this).setVisibility(View.GONE);
		ResourceUtils.findViewByName(getContext(), "more", this).setVisibility(View.GONE);
	}

}
