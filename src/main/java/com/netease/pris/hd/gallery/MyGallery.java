package com.netease.pris.hd.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A strip of items with the selected one in the middle, after the platform's Gallery: it drags
 * and flings, and comes to rest with the item nearest the middle selected and centred. Each time
 * it comes to rest while auto-load is on (set by a fling, as items are not loaded while flinging)
 * it tells its data change listener, which loads the items shown.
 */
public class MyGallery extends MyAbsSpinner {

	private static final long SCROLL_END_DELAY_MS = 250;

	/** Set while the scroller moves the items. */
	boolean flinging;
	/** -1 toward the first item, 1 toward the last, 0 none. */
	byte flingDirection;
	/** Duration of a scroll into place, in ms. */
	int duration = 400;
	int touchPosition = -1;
	/** Set by the scroller when a fling reached an end of the strip. */
	boolean shouldStopFling;
	/** Makes the next fling stop once the first or last item reaches the edge. */
	boolean stopAtEdge;
	int edgeOffset;
	/** Set while a finger is down: coming to rest is reported once it is lifted. */
	boolean stopPending;

	private boolean autoLoad;
	private boolean flingEnabled = true;
	private boolean loop;
	private OnDataChangeListener dataChangeListener;
	private final GestureDetector gestureDetector;
	final MyGalleryScroller flinger = new MyGalleryScroller(this);
	private final Runnable scrollEnd = new ScrollEndRunnable(this);
	private final Runnable scrollToCenter = new ScrollRunnable(this);

	public MyGallery(Context context) {
		this(context, null);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		gestureDetector = new GestureDetector(context, new GestureListener());
		gestureDetector.setIsLongpressEnabled(false);
	}

	public void setOnDataChangeListener(OnDataChangeListener listener) {
		dataChangeListener = listener;
	}

	/**
	 * When on, the next rest tells the data change listener.
	 */
	public void setAutoLoad(boolean autoLoad) {
		this.autoLoad = autoLoad;
	}

	/**
	 * When off, a fling does not throw the strip on; dragging and taps still move it.
	 */
	public void setFlingEnabled(boolean enabled) {
		flingEnabled = enabled;
	}

	/**
	 * When off, a fling stops at the ends of the strip.
	 */
	public void setLoop(boolean loop) {
		this.loop = loop;
	}

	/**
	 * Lays the items out again around the selection; reload takes every view anew from the
	 * adapter.
	 */
	public void refresh(boolean reload) {
		if (reload) {
			dataChanged = true;
			if (adapter != null) {
				itemCount = adapter.getCount();
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	int getChildSize(View child) {
		return child.getMeasuredHeight();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		inLayout = true;
		relayout(0, false);
		inLayout = false;
	}

	/**
	 * Puts the selected item in the middle and fills both sides from the adapter.
	 */
	@Override
	void relayout(int delta, boolean animate) {
		if (dataChanged) {
			handleDataChanged();
		}
		if (itemCount == 0) {
			resetList();
			return;
		}
		if (nextSelectedPosition >= 0) {
			updateSelectionAt(nextSelectedPosition);
		}
		recycleAllViews();
		detachAllViewsFromParent();
		firstPosition = selectedPosition;
		View selected = obtainView(selectedPosition, 0, true);
		selected.offsetLeftAndRight(getCenterX() - selected.getWidth() / 2);
		fillRight();
		fillLeft();
		recycler.clear();
		invalidate();
		checkSelectionChanged();
		dataChanged = false;
		needSync = false;
		setNextSelectedPosition(selectedPosition);
		updateSelected();
	}

	private int getCenterX() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
	}

	private static int getCenterX(View view) {
		return view.getLeft() + view.getWidth() / 2;
	}

	private void fillLeft() {
		View child = getChildAt(0);
		int position = firstPosition - 1;
		int start = child.getLeft();
		while (start > getPaddingLeft() && position >= 0) {
			child = obtainView(position, start, false);
			firstPosition = position;
			start = child.getLeft();
			position--;
		}
	}

	private void fillRight() {
		int end = getRight() - getLeft() - getPaddingRight();
		View child = getChildAt(getChildCount() - 1);
		int position = firstPosition + getChildCount();
		int start = child.getRight();
		while (start < end && position < itemCount) {
			child = obtainView(position, start, true);
			start = child.getRight();
			position++;
		}
	}

	/**
	 * Adds the view of position with its left (fromRight) or right edge at x, measured and laid
	 * out.
	 */
	private View obtainView(int position, int x, boolean fromRight) {
		View child = dataChanged ? null : recycler.get(position);
		if (child == null) {
			child = adapter.getView(position, null, this);
		}
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = generateDefaultLayoutParams();
		}
		addViewInLayout(child, fromRight ? -1 : 0, lp);
		child.setSelected(position == selectedPosition);
		int childHeightSpec = ViewGroup.getChildMeasureSpec(heightMeasureSpec, spinnerPadding.top
				+ spinnerPadding.bottom, lp.height);
		int childWidthSpec = ViewGroup.getChildMeasureSpec(widthMeasureSpec, spinnerPadding.left
				+ spinnerPadding.right, lp.width);
		child.measure(childWidthSpec, childHeightSpec);
		int top = spinnerPadding.top
				+ (getMeasuredHeight() - spinnerPadding.top - spinnerPadding.bottom - child
						.getMeasuredHeight()) / 2;
		int width = child.getMeasuredWidth();
		int left = fromRight ? x : x - width;
		child.layout(left, top, left + width, top + child.getMeasuredHeight());
		return child;
	}

	/**
	 * Moves the items by x pixels, no further than the first or last item's centre to the middle;
	 * recycles what left the strip, fills the gap and selects the item nearest the middle.
	 */
	void scrollBy(int x) {
		int count = getChildCount();
		if (count == 0) {
			return;
		}
		int center = getCenterX();
		int wanted = x;
		if (x > 0 && firstPosition == 0) {
			x = Math.max(0, Math.min(x, center - getCenterX(getChildAt(0))));
		} else if (x < 0 && firstPosition + count == itemCount) {
			x = Math.min(0, Math.max(x, center - getCenterX(getChildAt(count - 1))));
		}
		if (x != wanted) {
			// an end of the strip reached the middle
			shouldStopFling = true;
		}
		if (x == 0) {
			return;
		}
		for (int i = count - 1; i >= 0; i--) {
			getChildAt(i).offsetLeftAndRight(x);
		}
		recycleOffscreenViews(x < 0);
		if (getChildCount() == 0) {
			return;
		}
		if (x < 0) {
			fillRight();
		} else {
			fillLeft();
		}
		recycler.clear();
		selectCenterChild();
		invalidate();
	}

	private void recycleOffscreenViews(boolean onLeft) {
		int count = getChildCount();
		int start = 0;
		int removed = 0;
		if (onLeft) {
			for (int i = 0; i < count - 1 && getChildAt(i).getRight() <= getPaddingLeft(); i++) {
				recycler.put(firstPosition + i, getChildAt(i));
				removed++;
			}
		} else {
			int edge = getWidth() - getPaddingRight();
			for (int i = count - 1; i > 0 && getChildAt(i).getLeft() >= edge; i--) {
				recycler.put(firstPosition + i, getChildAt(i));
				start = i;
				removed++;
			}
		}
		detachViewsFromParent(start, removed);
		if (onLeft) {
			firstPosition += removed;
		}
	}

	private void selectCenterChild() {
		int center = getCenterX();
		int closest = -1;
		int distance = Integer.MAX_VALUE;
		for (int i = 0; i < getChildCount(); i++) {
			int d = Math.abs(getCenterX(getChildAt(i)) - center);
			if (d < distance) {
				distance = d;
				closest = i;
			}
		}
		int position = firstPosition + closest;
		if (closest >= 0 && position != selectedPosition) {
			updateSelectionAt(position);
			setNextSelectedPosition(position);
			updateSelected();
			if (!stopPending && !flinging) {
				checkSelectionChanged();
			}
		}
	}

	private void updateSelected() {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(firstPosition + i == selectedPosition);
		}
	}

	/**
	 * Scrolls the selected item into the middle, or reports the rest if it is there.
	 */
	void scrollIntoSlots(byte direction) {
		flingDirection = direction;
		scrollToCenter();
	}

	void scrollToCenter() {
		View selected = getSelectedView();
		if (selected == null) {
			stopFling();
			return;
		}
		int amount = getCenterX() - getCenterX(selected);
		if (amount != 0) {
			flinger.scrollBy(amount);
		} else {
			stopFling();
		}
	}

	/**
	 * At rest: reports the selection, and tells the data change listener if auto-load is on.
	 * Waits while a finger is down or the items move.
	 */
	@Override
	void stopFling() {
		if (stopPending || flinging) {
			return;
		}
		super.stopFling();
		if (autoLoad && dataChangeListener != null) {
			autoLoad = false;
			dataChangeListener.onDataChanged();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (!flinging) {
				scrollIntoSlots(flingDirection);
			}
			post(scrollEnd);
		}
		return handled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return true;
	}

	final class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			flinger.stop(false);
			removeCallbacks(scrollEnd);
			stopPending = true;
			touchPosition = pointToPosition((int) e.getX(), (int) e.getY());
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			getParent().requestDisallowInterceptTouchEvent(true);
			flingDirection = distanceX > 0 ? (byte) 1 : (byte) -1;
			scrollBy((int) -distanceX);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (!flingEnabled) {
				return false;
			}
			flingDirection = velocityX > 0 ? (byte) -1 : (byte) 1;
			stopAtEdge = !loop;
			autoLoad = true;
			flinging = true;
			if (adapter instanceof ScanAdapter) {
				((ScanAdapter) adapter).setFlinging(true);
			}
			flinger.fling((int) -velocityX);
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (touchPosition < 0) {
				return false;
			}
			View view = getChildAt(touchPosition - firstPosition);
			updateSelectionAt(touchPosition);
			setNextSelectedPosition(touchPosition);
			updateSelected();
			post(scrollToCenter);
			performItemClick(view, touchPosition, getItemIdAtPosition(touchPosition));
			return true;
		}
	}
}
