/*
 * Turns a WebView into a horizontally paged view when paging is enabled. Touch events go to a
 * gesture detector whose listener is built with this view, and on release snapToPage either
 * springs back or flings to the neighbouring page, updating pageIndex. The scroll position of a
 * page is always viewWidth * pageIndex. savePageState and restorePage carry the relative position
 * across a change in pageCount. Text-selection state is read by reflection from private WebView
 * fields, and raw events are replayed or cancelled on the base class so WebView's own selection
 * handling keeps working; subclasses react to releases through onTouchUp.
 */
package com.netease.pris.hd.view.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import java.lang.reflect.Field;

public class MyWebView extends WebView {

	/**
	 * When false, onTouchEvent passes every event straight to WebView and only adds the onTouchUp
	 * hook.
	 */
	boolean pagingEnabled;
	/**
	 * Skips the replay and cancel handling of raw events in onTouchEvent and makes isTextSelecting
	 * report false.
	 */
	boolean touchDisabled;
	/**
	 * Stops all reads of private WebView fields: getTouchMode then returns 7 and isTextSelecting
	 * returns false.
	 */
	boolean reflectionDisabled;
	/**
	 * Horizontal distance accumulated by scrollByDelta. snapToPage treats zero as no displacement
	 * and flings by its negation to undo it, or by the rest of a page width to complete the turn.
	 */
	int scrollOffset;
	/**
	 * snapToPage only acts while this is set and clears it, so one release yields at most one
	 * fling.
	 */
	boolean snapPending;
	private Field selectingTextField;
	/**
	 * Selection state captured at ACTION_DOWN; it decides how MOVE and UP are forwarded for the
	 * rest of that gesture.
	 */
	boolean selectingAtDown;
	/**
	 * Set from the measure spec in onMeasure; one page is one view width.
	 */
	int viewWidth;
	int viewHeight;

	/**
	 * Zero-based current page, kept within 0..pageCount-1 by snapToPage.
	 */
	int pageIndex;
	int pageCount;
	int savedPageIndex;
	int savedPageCount;
	/**
	 * When set, the next pending snap is consumed without any fling and the flag is cleared.
	 */
	boolean skipSnap;
	private float downX;
	private float downY;
	/**
	 * While true, paging-mode touches are swallowed. snapToPage clears it once scrollOffset is
	 * zero.
	 */
	boolean animating;
	Context context;
	private FlingScroller pageScroller;
	private GestureDetector gestureDetector;
	private int touchSlop;
	FlingFinishListener pageListener;
	private MyWebViewGestureListener gestureListener;
	boolean settling;

	public MyWebView(final Context context) {
		this(context, (AttributeSet) null);
	}

	public MyWebView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		pageScroller = new FlingScroller(this);
		gestureListener = new MyWebViewGestureListener(this);
		gestureDetector = new GestureDetector(gestureListener);
		touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
	}

	public MyWebView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		pageScroller = new FlingScroller(this);
		gestureListener = new MyWebViewGestureListener(this);
		gestureDetector = new GestureDetector(gestureListener);
		touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
	}

	/**
	 * Settles the horizontal scroll offset onto the nearest page once a drag
	 * has ended.
	 */
	private void snapToPage() {
		// A zero offset means the view rests on a page boundary, so both motion flags are cleared
		// and nothing is flung.
		if (scrollOffset == 0) {
			settling = false;
			animating = false;
		} else if (snapPending) {
			snapPending = false;
			if (skipSnap) {
				skipSnap = false;
			} else {
				// On page 0 the page starts at scroll 0, so the real scroll position replaces the
				// tracked offset.
				if (pageIndex == 0 && scrollOffset != getScrollX()) {
					scrollOffset = getScrollX();
				}
				// Under half a page springs back. With viewWidth 800 and an offset of 300 the
				// fling is -300. Otherwise the sign of the offset picks the direction.
				if (!animating && Math.abs(scrollOffset) < viewWidth / 2) {
					pageScroller.startFling(-scrollOffset);
				} else {
					// A positive offset heads to the next page. On the last page it springs back;
					// otherwise it flings the remaining 800 - 500 = 300 and advances pageIndex.
					if (scrollOffset > 0) {
						if (pageIndex == pageCount - 1) {
							pageScroller.startFling(-scrollOffset);
						} else {
							pageScroller.startFling(viewWidth - scrollOffset);
							pageIndex++;
						}
					} else {
						// A negative offset heads back. Page 0 springs back; otherwise an offset
						// of -500 flings 500 - 800 = -300 and decrements pageIndex.
						if (pageIndex == 0) {
							pageScroller.startFling(-scrollOffset);
						} else {
							pageScroller.startFling(-scrollOffset - viewWidth);
							pageIndex--;
						}
					}
				}
			}
		}
	}

	/**
	 * Scrolls and records the distance so snapToPage knows how far the current page has moved.
	 */
	void scrollByDelta(int dx) {
		scrollOffset += dx;
		scrollBy(dx, 0);
	}

	public int getViewHeight() {
		return viewHeight;
	}

	/**
	 * Also resets the saved state, so a later restorePage maps to page 0.
	 */
	public void resetPaging() {
		pageIndex = 0;
		pageCount = 1;
		savedPageIndex = 0;
		savedPageCount = 1;
		scrollTo(0, 0);
	}

	public void scrollToCurrentPage() {
		// Page 3 of an 800-pixel-wide view lands at x = 2400. This is only meaningful after
		// onMeasure has set viewWidth.
		int pos = viewWidth * pageIndex;
		scrollTo(pos, 0);
	}

	public void restorePage() {
		// Scales the saved index by the ratio of the new count to the saved one: saved 5 of 10,
		// now 20 pages, gives 5*20/10 = 10. Multiplying first truncates only once, and
		// getSavedPageCount never returns 0.
		pageIndex = getSavedPageIndex() * pageCount / getSavedPageCount();
		scrollToCurrentPage();
	}

	public void setPageListener(FlingFinishListener pageListener) {
		this.pageListener = pageListener;
	}

	/**
	 * A positive delta means toward the previous page and a negative one toward the next. The
	 * first page refuses positive and the last refuses negative. An active selection always
	 * allows.
	 */
	public boolean canPageScroll(float delta) {
		if (isTextSelecting()) {
			return true;
		}
		if (pageIndex <= 0 && delta > 0) {
			return false;
		}
		if (pageIndex >= pageCount - 1 && delta < 0) {
			return false;
		}
		return true;
	}

	public void setPageCount(int i) {
		this.pageCount = i;
	}

	protected boolean isWithinTapSlop(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		int dx = (int) Math.abs(x - downX);
		int dy = (int) Math.abs(y - downY);
		// Compares the squared distance with the squared slop to avoid a square root; each
		// component is truncated to int first.
		int distance = dx * dx + dy * dy;
		return distance <= touchSlop * touchSlop;
	}

	/**
	 * Empty hook called after ACTION_UP in both paging and non-paging modes.
	 */
	void onTouchUp(MotionEvent event) {

	}

	public void setSkipSnap(boolean b) {
		skipSnap = b;
	}

	public void setTouchDisabled(boolean disabled) {
		touchDisabled = disabled;
	}

	public void setReflectionDisabled(boolean disabled) {
		reflectionDisabled = disabled;
	}

	public void setPagingEnabled(boolean enabled) {
		pagingEnabled = enabled;
	}

	@Override
	protected void onDetachedFromWindow() {
		// After this, onTouchEvent's null checks on gestureDetector send later events straight to
		// WebView.
		pageScroller = null;
		gestureDetector = null;
		pageListener = null;
		gestureListener = null;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Stores the spec sizes, not the measured dimensions, as the page size.
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!pagingEnabled) {
			boolean ret = super.onTouchEvent(event);
			if (event.getAction() == MotionEvent.ACTION_UP) {
				onTouchUp(event);
			}
			return ret;
		}

		if (!touchDisabled && !reflectionDisabled) {
			switch (event.getAction()) {
			// DOWN is given to the detector here because this case returns before the shared
			// detector call below.
			case MotionEvent.ACTION_DOWN:
				selectingAtDown = isTextSelecting();
				downX = event.getX();
				downY = event.getY();
				if (gestureDetector != null) {
					gestureDetector.onTouchEvent(event);
				}
				return super.onTouchEvent(event);
			case MotionEvent.ACTION_UP:
				// WebView always gets the real UP. A tap within slop during selection is delivered
				// a second time; otherwise WebView gets a CANCEL copy so it drops its own gesture.
				super.onTouchEvent(event);
				if (selectingAtDown && isWithinTapSlop(event)) {
					super.onTouchEvent(event);
				} else {
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
				}
				onTouchUp(event);
				break;
			case MotionEvent.ACTION_CANCEL:
				super.onTouchEvent(event);
				break;
			case MotionEvent.ACTION_MOVE:
				// During selection, a touch mode of 3 consumes the move without WebView seeing it.
				// Without selection, leaving the slop sends WebView a CANCEL copy, ending its own
				// handling from then on.
				if (selectingAtDown) {
					return (getTouchMode() == 3) ? true : super
							.onTouchEvent(event);
				} else if (!isWithinTapSlop(event)) {
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
				}
				break;
			default:
				break;
			}
		}
		// While animating, all events are swallowed. Otherwise the detector drives paging and UP
		// or CANCEL triggers the snap; returning true keeps the gesture here.
		if (animating) {
			return true;
		} else if (gestureDetector != null) {
			gestureDetector.onTouchEvent(event);
			if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				snapToPage();
			}
			return true;
		}

		// Reached only once the detector has been released on detach.
		return super.onTouchEvent(event);
	}

	/**
	 * Call before pageCount changes so restorePage can map the position proportionally.
	 */
	public void savePageState() {
		savedPageIndex = pageIndex;
		savedPageCount = pageCount;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public int getPageCount() {
		return pageCount;
	}

	public int getSavedPageIndex() {
		return savedPageIndex;
	}

	public int getSavedPageCount() {
		// A saved count of 0 is stored as 1, so the division in restorePage never divides by zero.
		if (savedPageCount == 0)
			savedPageCount = 1;
		return savedPageCount;
	}

	public boolean isPagingEnabled() {
		return pagingEnabled;
	}

	protected boolean isAnimating() {
		return animating || settling;
	}

	/**
	 * Reads WebView's private mTouchMode through a Field cached after the first lookup. Returns 7
	 * when reflection is disabled or the read fails.
	 */
	public int getTouchMode() {
		if (reflectionDisabled) {
			return 7;
		}
		int mode = 7;
		try {
			if (touchModeField == null) {
				touchModeField = WebView.class.getDeclaredField("mTouchMode");
				touchModeField.setAccessible(true);
			}
			mode = touchModeField.getInt(this);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return mode;
	}

	private Field touchModeField;

	/**
	 * Reads the private mSelectingText flag, with the Field cached. Returns false when touch or
	 * reflection is disabled or the field cannot be read.
	 */
	public boolean isTextSelecting() {
		if (touchDisabled || reflectionDisabled) {
			return false;
		}
		boolean hasSelection = false;
		try {
			if (selectingTextField == null) {
				selectingTextField = WebView.class
						.getDeclaredField("mSelectingText");
				selectingTextField.setAccessible(true);
			}

			hasSelection = selectingTextField.getBoolean(this);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return hasSelection;
	}

	public int getViewWidth() {
		return viewWidth;
	}
}
