/*
 * Implements its own drag-to-select. startSelection enters WebView's shift-select mode, after
 * which onTouchEvent turns a drag into anchor and focus points in content coordinates and passes
 * them to moveSelection. The points are kept in reading order, and roles swap when a handle is
 * dragged past the other end. onDraw paints handle drawables at the points, and their bounds are
 * hit-tested on ACTION_DOWN to choose which end a later drag moves. On release, the menu is shown
 * between the ends and handlePosition is saved for onWidgetAttached. resetSelection returns
 * everything to the unset state.
 */
package com.netease.pris.hd.view.webview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import com.netease.pris.hd.R;
import com.netease.pris.hd.touch.MotionEventWrapper;
import com.netease.pris.hd.widget.QuickActionMenu;

import java.lang.reflect.Method;

public class WebViewV8 extends WebViewAdapter {

	public WebViewV8(Context context) {
		super(context);
		init(context);
	}

	public WebViewV8(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

	}

	public WebViewV8(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Anchor and focus are the selection ends in content coordinates; -1 means unset.
	 */
	private int anchorX = -1;

	private int anchorY = -1;

	private int focusX = -1;

	private int focusY = -1;

	private boolean hasSelection() {
		return anchorX != -1 || anchorY != -1 || focusX != -1 || focusY != -1;
	}

	private int touchSlopSquared;

	private void init(Context context) {
		int scaledTouchSlop = ViewConfiguration.get(context)
				.getScaledTouchSlop();
		touchSlopSquared = scaledTouchSlop * scaledTouchSlop;
		// Vertical gap between the selection ends and the menu, taken from the offset dimension
		// resource.
		handleOffset = (int) getResources().getDimension(R.dimen.offset);
		gestureDetector2 = new GestureDetector(new WebViewLongPressListener(
				this));
		hostContext = context;
		// MyWebView's raw-event replay is skipped and isTextSelecting reports false; selection
		// here is tracked through the shift flag.
		setTouchDisabled(true);
	}

	private Drawable leftHandle;
	private Drawable rightHandle;
	/**
	 * Last touch in scrolled view coordinates, event position plus scroll. downX2 and downY2 hold
	 * where the drag began, and zero means no down point.
	 */
	private float touchX = 0;
	private float touchY = 0;
	private float downX2 = 0;
	private float downY2 = 0;

	/**
	 * Converts both ends to view pixels by the zoom scale. The left handle is shifted left by
	 * three quarters of its width and the right handle by a quarter, so a 40-pixel handle at
	 * anchor x 200 spans 170..210. Tops are clamped to the scroll top, and the bounds are copied
	 * into the Rects hit-tested on ACTION_DOWN.
	 */
	private void drawHandles(Canvas canvas) {
		if (leftHandle == null) {
			leftHandle = getContext().getResources().getDrawable(
					R.drawable.text_select_handle_left);
		}
		int ax = contentToView(anchorX);
		int ay = contentToView(anchorY);
		int fx = contentToView(focusX);
		int fy = contentToView(focusY);
		int lx = ax - leftHandle.getIntrinsicWidth() * 3 / 4;
		int ly = clampAnchorY(ay);
		leftHandle.setBounds(lx, ly, lx + leftHandle.getIntrinsicWidth(), ly
				+ leftHandle.getIntrinsicHeight());
		leftHandleBounds.setEmpty();
		leftHandleBounds.set(leftHandle.getBounds());
		if (rightHandle == null) {
			rightHandle = getContext().getResources().getDrawable(
					R.drawable.text_select_handle_right);
		}
		int rx = fx - rightHandle.getIntrinsicWidth() / 4;
		int ry = clampFocusY(fy);
		rightHandle.setBounds(rx, ry, rx + rightHandle.getIntrinsicWidth(), ry
				+ rightHandle.getIntrinsicHeight());
		rightHandleBounds.setEmpty();
		rightHandleBounds.set(rightHandle.getBounds());

		// left handle
		leftHandle.draw(canvas);
		// right handle
		rightHandle.draw(canvas);
		rightHandle.getBounds();
		leftHandle.getBounds();
	}

	/**
	 * Returns true if the point (fx, fy) comes after (curX, curY) in reading
	 * order.
	 */
	private boolean isBefore(int curX, int curY, int fx, int fy) {
		// On the same row x decides; otherwise any lower row counts, whatever its x: (100,50) then
		// (20,60) is true.
		if (curY == fy && curX < fx) {
			return true;
		} else if (fy > curY) {
			return true;
		}
		return false;
	}

	private int toContentX(int i) {
		// Divides by the zoom scale and rounds, so at scale 1.5 view x 300 gives content x 200.
		return Math.round(i * (1 / getScale()));
	}

	private int toContentY(int ry) {
		// Removes the title height before applying the same scaling as x.
		return toContentX(ry - readTitleHeight());
	}

	private int clampAnchorY(int ay) {
		// Keeps the handle from being placed above the visible top.
		ay = ay < getScrollY() ? getScrollY() : ay;
		return ay;
	}

	private int clampFocusY(int fy) {
		fy = fy < getScrollY() ? getScrollY() : fy;
		return fy;
	}

	int contentToView(int dx) {
		// Inverse of toContentX: multiplies by the zoom scale and rounds.
		return Math.round(dx * getScale());
	}

	@Override
	public void startSelection() {
		emulateShiftHeld();
		refreshSelectionWidget();
	}

	/**
	 * NONE until a drag creates a selection, SELECTED after release, LHANDLE or RHANDLE while a
	 * handle is grabbed.
	 */
	int dragState = DRAG_STATE_NONE;
	private static final int DRAG_STATE_NONE = 0;

	private static final int DRAG_STATE_SELECTED = 1;

	private static final int DRAG_STATE_SELECTED_LHANDLE = 2;

	private static final int DRAG_STATE_SELECTED_RHANDLE = 3;

	private Rect leftHandleBounds = new Rect();
	private Rect rightHandleBounds = new Rect();

	private GestureDetector gestureDetector2;

	Context hostContext;

	private int handleOffset = 0;

	/**
	 * Menu x in [0], y above the selection in [1] and y below it in [2], saved on release.
	 */
	protected int[] handlePosition = new int[3];

	@Override
	public void onWidgetAttached(QuickActionMenu menu) {
		super.onWidgetAttached(menu);
		// Reopens the menu at the position saved on the last release.
		menu.showMenuWithOffset(this, handlePosition[0], handlePosition[1],
				handlePosition[2], 0);
	}

	@Override
	public boolean canPageScroll(float delta) {
		// In shift-select mode, paging limits are not applied and this always returns true.
		if (isShiftPressed()) {
			return true;
		}
		return super.canPageScroll(delta);
	}

	@Override
	public void finishSelection() {
		commitCopyText();
		resetSelection();
	}

	@Override
	public boolean isTrackballConsumed() {
		return isShiftPressed();
	}

	@Override
	public void resetSelection() {
		super.resetSelection();
		downX2 = 0;
		downY2 = 0;
		anchorX = -1;
		anchorY = -1;
		focusX = -1;
		focusY = -1;
		dragState = DRAG_STATE_NONE;
	}

	protected int readTitleHeight() {
		// The Method starts as a local null, so it is looked up on every call. Returns 0 when
		// getTitleHeight cannot be invoked.
		Method readTitleHeightMethod = null;
		int heightValue = 0;
		try {
			if (readTitleHeightMethod == null) {
				readTitleHeightMethod = WebView.class
						.getDeclaredMethod("getTitleHeight");
				readTitleHeightMethod.setAccessible(true);
			}
			heightValue = (Integer) readTitleHeightMethod.invoke(this);
		} catch (Exception ex) {

		}
		return heightValue;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Any configuration change clears the selection, its handles and the menu.
		resetSelection();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Handles are drawn only in shift-select mode and only after a down point has been
		// recorded.
		if (isShiftPressed() && hasDownPoint()) {
			drawHandles(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// During paging animation the base class handles everything. Otherwise the long-press
		// detector sees every event, and in shift mode single-pointer events are consumed below.
		if (isAnimating()) {
			return super.onTouchEvent(event);
		}
		gestureDetector2.onTouchEvent(event);
		MotionEventWrapper e = MotionEventWrapper.obtain(event);
		boolean shiftPressed = isShiftPressed();
		if (e.getPointerCount() == 1) {
			touchX = e.getX() + getScrollX();
			touchY = e.getY() + getScrollY();
			float deltaX = touchX - downX2;
			float deltaY = touchY - downY2;
			int tsX = (int) deltaX;
			int tsY = (int) deltaY;
			if (shiftPressed) {
				switch (e.getAction()) {
				case MotionEvent.ACTION_MOVE: {
					// Nothing moves until the drag exceeds the slop; with a slop of 8 the squared
					// distance must be over 64.
					if (tsX * tsX + tsY * tsY > touchSlopSquared) {
						// On the first drag, the down point and the current point are ordered into
						// anchor and focus.
						if (dragState == DRAG_STATE_NONE) {
							int curX = toContentX((int) downX2);
							int curY = toContentY((int) downY2);
							int fx = toContentX((int) touchX);
							int fy = toContentY((int) touchY);
							if (isBefore(curX, curY, fx, fy)) {
								anchorX = curX;
								anchorY = curY;
								focusX = fx;
								focusY = fy;
							} else {
								anchorX = fx;
								anchorY = fy;
								focusX = curX;
								focusY = curY;
							}
							moveSelection(anchorX, anchorY, focusX, focusY);
							invalidate();
						} else if (dragState == DRAG_STATE_SELECTED_LHANDLE) {
							int fx = toContentX((int) touchX);
							int fy = toContentY((int) touchY
									- leftHandle.getIntrinsicHeight() / 2);
							if (isBefore(focusX, focusY, fx, fy)) {

								anchorX = focusX;
								anchorY = focusY;
								focusX = fx;
								focusY = fy;
								moveSelection(anchorX, anchorY, focusX, focusY);
								dragState = DRAG_STATE_SELECTED_RHANDLE;
							} else {
								anchorX = fx;
								anchorY = fy;
								moveSelection(anchorX, anchorY, focusX, focusY);
							}
							invalidate();
						} else if (dragState == DRAG_STATE_SELECTED_RHANDLE) {
							int fx = toContentX((int) touchX);
							int fy = toContentY((int) touchY
									- rightHandle.getIntrinsicHeight() / 2);
							if (isBefore(anchorX, anchorY, fx, fy)) {
								focusX = fx;
								focusY = fy;

								moveSelection(anchorX, anchorY, focusX, focusY);
							} else {
								focusX = anchorX;
								focusY = anchorY;
								anchorX = fx;
								anchorY = fy;
								dragState = DRAG_STATE_SELECTED_LHANDLE;
								moveSelection(anchorX, anchorY, anchorX,
										anchorY);
							}
							invalidate();
						}
					}
					return true;
				}
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP: {
					// Any release not already SELECTED, including a plain tap, commits the ends
					// and places the menu midway between them. With ax 100, fx 300 and scrollX 0,
					// menu x is 200. The y candidates sit handleOffset above the anchor and below
					// the focus.
					if (dragState == DRAG_STATE_NONE
							|| dragState == DRAG_STATE_SELECTED_LHANDLE
							|| dragState == DRAG_STATE_SELECTED_RHANDLE) {
						moveSelection(anchorX, anchorY, focusX, focusY);
						invalidate();
						dragState = DRAG_STATE_SELECTED;
						int webOffset[] = new int[2];
						getLocationInWindow(webOffset);
						int ax = contentToView(anchorX);
						int ay = contentToView(anchorY);
						int fx = contentToView(focusX);
						int fy = contentToView(focusY);
						int mX = (ax + fx) / 2;
						mX -= getScrollX();
						final int menuOffsetX = mX;
						final int menuOffsetYAbove = ay - getScrollY()
								- handleOffset;
						final int menuOffsetYBelow = webOffset[1] + fy
								- getScrollY() + handleOffset;
						handlePosition[0] = menuOffsetX;
						handlePosition[1] = menuOffsetYAbove;
						handlePosition[2] = menuOffsetYBelow;
						selectionWidget.showMenuWithOffset(this, menuOffsetX,
								menuOffsetYAbove, menuOffsetYBelow, 0);
					}
					return true;
				}
				case MotionEvent.ACTION_DOWN: {
					// Records where the drag starts and whether it begins on a handle; the Rects
					// use the same scrolled coordinates as touchX.
					downX2 = touchX;
					downY2 = touchY;
					if (leftHandleBounds.contains((int) touchX, (int) touchY)) {
						dragState = DRAG_STATE_SELECTED_LHANDLE;
					} else if (rightHandleBounds.contains((int) touchX,
							(int) touchY)) {
						dragState = DRAG_STATE_SELECTED_RHANDLE;
					}
					return true;
				}
				}
			} else {
				switch (e.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					break;
				}
				}
			}
		}
		// Outside shift mode, or with more than one pointer, events go to MyWebView's paging.
		return super.onTouchEvent(event);
	}

	public boolean hasDownPoint() {
		// A down point with either coordinate exactly 0 is treated as absent.
		return downX2 != 0 && downY2 != 0;
	}

	@Override
	public void onWindowFocusChanged(boolean isShown) {
		// Reports focus as kept while a shift-mode selection with a menu is active, so WebView is
		// told it still has focus.
		isShown = isShown || (isShiftPressed() && hasDownPoint())
				&& selectionWidget != null;
		super.onWindowFocusChanged(isShown);
	}
}
