/*
 * Stacks two full-size frames, with the background below the foreground, and sends every
 * single-argument addView call into the foreground. Whenever its bounds change, layout resets the
 * foreground's scroll and scrolls the background by the full width, which moves its content out of
 * view sideways.
 */
package com.netease.pris.hd.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class PopupWindowHelpLayout extends FrameLayout
{
	Context context;
	
	int layoutWidth;
	
	FrameLayout foreground;
	FrameLayout background;
	
	public PopupWindowHelpLayout(Context context)
	{
		super(context);
		this.context = context;
		
		foreground = new FrameLayout(this.context);
		background = new FrameLayout(this.context);
		
		// These two-argument calls use FrameLayout's own addView, not the override below, so both
		// frames become direct children of this layout.
		addView(background, new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		addView(foreground, new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
	}
	
	@Override
	public void addView(View child)
	{
		// Each redirected child is forced to fill the foreground, whatever params it carried.
		child.setLayoutParams(
			new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		foreground.addView(child);
	}

	@Override
	protected void onLayout (boolean changed, int left, int top, int right, int bottom)
	{
		layoutWidth = right - left;
		if (changed)
		{
			foreground.scrollTo(0, 0);
			background.scrollTo(layoutWidth, 0);
		}
		super.onLayout(changed, left, top, right, bottom);
	}
}
