/*
 * Lays children side by side in a horizontal strip where each item is narrower than the view, so
 * neighbours show at the sides, and moves between items by scrolling the whole view one
 * item-plus-gap step with a Scroller. The constructor derives the item width from the shorter
 * visible screen side. The first measure pass after construction or resetFirstLayout fixes the
 * start offset, gap and step. scrollToNext and scrollToPrevious start a scroll that computeScroll
 * advances frame by frame, calling the DoneListener when it ends.
 */
package com.netease.pris.hd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.netease.pris.hd.R;
import com.netease.pris.hd.activity.WindowSizeManager;

public class HalfRollLayout extends ViewGroup {

	private int scrollDistance;

	boolean firstLayout = true;

	private int itemWidth;

	private int revealWidth;

	private int gap;

	private int startOffset;

	Context context;

	private Scroller scroller;

	boolean scrolling;

	private int childHeight;

	public HalfRollLayout(Context context) {
		this(context, null);
	}

	public HalfRollLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HalfRollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;

		scroller = new Scroller(context);
		scrolling = false;

		revealWidth = (int) (this.context.getResources().getDimension(
				R.dimen.sub_detail_reveal_width));

		gap = (int) (this.context.getResources().getDimension(
				R.dimen.sub_detail_gap));

		screenWidth = WindowSizeManager.getInstance().getVisibleWidth();
		screenHeight = WindowSizeManager.getInstance().getVisibleHeight();
		// Taking the shorter side gives the same item width in either orientation; for 800x1280
		// with reveal 40 and gap 20 it is 800 - 80 - 40 = 680.
		if (screenWidth > screenHeight) {
			itemWidth = screenHeight - revealWidth * 2 - gap * 2;
		} else {
			itemWidth = screenWidth - revealWidth * 2 - gap * 2;
		}

	}

	public void resetFirstLayout() {
		firstLayout = true;
	}

	DoneListener scrollListener;

	public void setScrollListener(DoneListener listener) {
		scrollListener = listener;
	}

	public void scrollToNext() {
		scrolling = true;
		// The duration works out to 400 ms. Setting scrolling first means computeScroll reports
		// completion only for scrolls started by these two methods.
		scroller.startScroll(this.getScrollX(), 0, scrollDistance, 0, Math
				.abs(200) * 2);
		invalidate();
	}

	public void scrollToPrevious() {
		scrolling = true;
		scroller.startScroll(this.getScrollX(), 0, -scrollDistance, 0, Math
				.abs(200) * 2);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// While the Scroller runs, each frame jumps to its current position and requests another
		// frame. The first call after it finishes fires onDone once and clears scrolling.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		} else {
			if (scrollListener != null && scrolling) {
				scrollListener.onDone();
			}
			scrolling = false;
		}
	}

	public boolean isScrolling() {
		return scrolling;
	}

	int screenWidth;
	int screenHeight;

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Positions are relative to the current scroll, with the last child at startOffset and
		// each earlier child one width plus gap further left. With offset 60, width 680 and gap
		// 20, the last child starts at scrollX + 60 and the one before it at scrollX - 640.
		int childLeft = getScrollX() + startOffset;
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			child.layout(childLeft, 0, childLeft + w, child.getMeasuredHeight());
			childLeft = childLeft - w - gap;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// Only an exact width is accepted, because startOffset is derived from it; any other width
		// mode throws.
		if (widthMode != MeasureSpec.EXACTLY) {
			throw new IllegalStateException(
					"ScrollLayout only canmCurScreen run at EXACTLY mode!");
		}

		final int height = MeasureSpec.getSize(heightMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// A RelativeLayout parent measures a child of fixed height first with AT_MOST its own
		// height (targetSdkVersion 18 and up); that bound serves as the exact height.
		if (heightMode == MeasureSpec.UNSPECIFIED) {
			throw new IllegalStateException(
					"ScrollLayout only can run at EXACTLY mode!");
		}

		// Every child gets exactly itemWidth and the full height handed down, whatever its own
		// layout params say.
		childHeight = height;

		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(
					MeasureSpec.makeMeasureSpec(itemWidth,
							MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(childHeight,
							MeasureSpec.EXACTLY));
		}
		// This runs once until resetFirstLayout. It centres an item, sets the gap so that
		// revealWidth of each neighbour shows, and sets the step to item plus gap. For width 800
		// and item 680 this gives offset 60, gap 20 (with reveal 40) and step 700.
		if (firstLayout) {
			firstLayout = false;
			startOffset = (width - itemWidth) / 2;
			gap = startOffset - revealWidth;
			scrollDistance = itemWidth + gap;
		}
	}
}
