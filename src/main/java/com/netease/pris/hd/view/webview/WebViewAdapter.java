/*
 * Adds text-selection support on top of the paging view. Subclasses implement startSelection and
 * finishSelection using reflective accessors defined here for private WebView fields and methods:
 * the selection flags, nativeMoveSelection, commitCopy, copySelection, selectionDone and
 * selectText. Each Field or Method is cached after its first lookup. refreshSelectionWidget
 * rebuilds a QuickActionMenu, fills it through the selection callback and tells hostCallback
 * onPageFinished. clearSelectionWidget dismisses it and reports onPageStarted. Reflection failures
 * are swallowed (commitCopyText also logs), so accessors return false or do nothing.
 */
package com.netease.pris.hd.view.webview;

import android.content.Context;
import android.os.Handler;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.netease.pris.hd.widget.QuickActionMenu;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class WebViewAdapter extends MyWebView {

	/**
	 * Null whenever no menu exists. refreshSelectionWidget creates it; clearSelectionWidget
	 * dismisses it and sets it back to null.
	 */
	protected QuickActionMenu selectionWidget;

	protected WebViewStateListener hostCallback;

	private WebViewMenuCallback selectionCallback;

	private boolean destroyed;

	/**
	 * Created on the constructing thread, used by runDelayed and emptied and nulled in destroy.
	 */
	private Handler handler;

	/**
	 * Last menu anchor in window coordinates, x in [0] and y in [1]. Subclasses reuse it to reopen
	 * the menu.
	 */
	protected int[] pointInWindow;

	public WebViewAdapter(Context context) {
		super(context);
		selectionWidget = null;
		hostCallback = null;
		destroyed = false;
		handler = new Handler();
		pointInWindow = new int[3];
		initClipboard(context);
	}

	public WebViewAdapter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		selectionWidget = null;
		hostCallback = null;
		destroyed = false;
		handler = new Handler();
		pointInWindow = new int[3];
		initClipboard(context);
	}

	public WebViewAdapter(Context context, AttributeSet attrs) {
		super(context, attrs);
		selectionWidget = null;
		hostCallback = null;
		destroyed = false;
		handler = new Handler();
		pointInWindow = new int[3];
		initClipboard(context);
	}

	private void initClipboard(Context context) {
		mClipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	public abstract void startSelection();

	/**
	 * Adds the view's window location to the point. A view at (0,120) touched at (50,40) shows the
	 * menu at (50,160). Does nothing without a menu.
	 */
	public void dispatchPointerAt(float x, float y) {
		if (selectionWidget != null) {
			int[] position = new int[2];
			getLocationInWindow(position);
			pointInWindow[0] = position[0] + (int) x;
			pointInWindow[1] = position[1] + (int) y;
			selectionWidget.showMenu(this, pointInWindow[0], pointInWindow[1],
					0);
		}
	}

	public abstract void finishSelection();

	/**
	 * Invokes private nativeMoveSelection first at the start point without extending, then with
	 * extend mode set at the end point, so the selection spans both. It then sets the
	 * touch-selection flag. Any failure is ignored.
	 */
	protected void moveSelection(int sx, int sy, int ex, int ey) {
		try {
			if (nativeMoveSelectionMethod == null) {
				nativeMoveSelectionMethod = WebView.class.getDeclaredMethod(
						"nativeMoveSelection", int.class, int.class,
						boolean.class);
				nativeMoveSelectionMethod.setAccessible(true);
			}
			nativeMoveSelectionMethod.invoke(this, sx, sy, false);
			setExtendSelection(true);
			nativeMoveSelectionMethod.invoke(this, ex, ey, true);
			setTouchSelection(true);
		} catch (Exception ex2) {
		}
	}

	/**
	 * Same placement as dispatchPointerAt, with the point taken from the event.
	 */
	public void dispatchPointerEvent(MotionEvent event) {
		if (selectionWidget != null) {
			int[] position = new int[2];
			getLocationInWindow(position);
			pointInWindow[0] = position[0] + (int) event.getX();
			pointInWindow[1] = position[1] + (int) event.getY();
			selectionWidget.showMenu(this, pointInWindow[0], pointInWindow[1],
					0);
		}
	}

	public void setHostCallback(WebViewStateListener callback) {
		this.hostCallback = callback;
	}

	public void setSelectionCallback(WebViewMenuCallback callback) {
		this.selectionCallback = callback;
	}

	/**
	 * Empty hook; subclasses reposition the menu here.
	 */
	public void onWidgetAttached(QuickActionMenu widget) {
	}

	public void runDelayed(Runnable runnable) {
		// When WebViewFactory reports the legacy WebView, the runnable is posted 300 ms later;
		// otherwise it runs synchronously on the caller's thread.
		if (WebViewFactory.isLegacyWebView()) {
			handler.postDelayed(runnable, 300);
		} else {
			runnable.run();
		}
	}

	private Field extendSelectionField;

	protected void setExtendSelection(boolean value) {
		try {
			if (extendSelectionField == null) {
				extendSelectionField = WebView.class
						.getDeclaredField("mExtendSelection");
				extendSelectionField.setAccessible(true);
			}
			extendSelectionField.setBoolean(this, value);
		} catch (Exception ex) {

		}
	}

	private Method nativeMoveSelectionMethod;

	private Field touchSelectionField;
	private Field shiftPressedField;

	/**
	 * Shares the cached Field with isShiftPressed, so either one performs the lookup first.
	 */
	protected void setShiftPressed(boolean value) {
		try {
			if (shiftPressedField == null) {
				shiftPressedField = WebView.class
						.getDeclaredField("mShiftIsPressed");
				shiftPressedField.setAccessible(true);
			}
			shiftPressedField.setBoolean(this, value);
		} catch (Exception ex) {

		}
	}

	protected void setTouchSelection(boolean value) {
		try {
			if (touchSelectionField == null) {
				touchSelectionField = WebView.class
						.getDeclaredField("mTouchSelection");
				touchSelectionField.setAccessible(true);
			}
			touchSelectionField.setBoolean(this, value);
		} catch (Exception ex) {

		}
	}

	/**
	 * The default lets trackball events through; subclasses return true during selection so
	 * onTrackballEvent swallows them.
	 */
	public boolean isTrackballConsumed() {
		return false;
	}

	public void refreshSelectionWidget() {
		// Any existing menu is dismissed and replaced, so the callback always fills a fresh,
		// cleared menu before the host is told via onPageFinished.
		if (selectionWidget != null) {
			selectionWidget.dismiss();
			selectionWidget = null;
		}
		if (selectionWidget == null) {
			selectionWidget = new QuickActionMenu(getContext());
		}
		if (selectionCallback != null) {
			selectionWidget.clearItems();
			selectionCallback.onMenuCreated(selectionWidget);
		}
		if (hostCallback != null) {
			hostCallback.onPageFinished(this);
		}
	}

	@Override
	public void destroy() {
		// Pending runnables are removed before the base destroy so none runs against the destroyed
		// view.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		super.destroy();
		if (!destroyed) {
			destroyed = true;

		}
	}

	private ClipboardManager mClipboard;

	public String getClipboardText() {
		// Looks the clipboard up again from the view's context and returns its text, or null when
		// it holds none.
		mClipboard = (ClipboardManager) getContext().getSystemService(
				Context.CLIPBOARD_SERVICE);
		CharSequence text = mClipboard.getText();
		return text == null ? null : text.toString();
	}

	private Method copyMethod;

	/**
	 * Invokes private commitCopy. Failures are logged and yield false.
	 */
	public boolean commitCopyText() {
		boolean ret = false;
		try {
			if (copyMethod == null) {
				copyMethod = WebView.class.getDeclaredMethod("commitCopy");
				copyMethod.setAccessible(true);
			}
			ret = (Boolean) copyMethod.invoke(this);
		} catch (Exception e) {
			Log.e("WebviewCopy", "Could not copyText ", e);
		}
		return ret;
	}

	private Method copySelectionMethod;

	public boolean copySelectionText() {
		boolean ret = false;
		try {
			if (copySelectionMethod == null) {
				copySelectionMethod = WebView.class.getDeclaredMethod("copySelection");
				copySelectionMethod.setAccessible(true);
			}
			ret = (Boolean) copySelectionMethod.invoke(this);
		} catch (Exception e) {

		}
		return ret;
	}

	private Method selectionDoneMethod;

	/**
	 * Invokes private selectionDone and returns its boolean, or false on failure.
	 */
	public boolean isSelectionDone() {
		boolean ret = false;
		try {
			if (selectionDoneMethod == null) {
				selectionDoneMethod = WebView.class
						.getDeclaredMethod("selectionDone");
				selectionDoneMethod.setAccessible(true);
			}
			ret = (Boolean) selectionDoneMethod.invoke(this);
		} catch (Exception e) {

		}
		return ret;
	}

	/**
	 * Clears the three reflective selection flags, dismisses the menu and redraws. Subclasses
	 * extend this with their own state.
	 */
	public void resetSelection() {
		setExtendSelection(false);
		setShiftPressed(false);
		setTouchSelection(false);
		clearSelectionWidget();
		invalidate();
	}

	public void clearSelectionWidget() {
		if (selectionWidget != null) {
			selectionWidget.dismiss();
			selectionWidget = null;
		}
		// The host gets onPageStarted even when no menu was showing.
		if (hostCallback != null) {
			hostCallback.onPageStarted(this);
		}
	}

	protected boolean isShiftPressed() {
		boolean value = false;
		try {
			if (shiftPressedField == null) {
				shiftPressedField = WebView.class
						.getDeclaredField("mShiftIsPressed");
				shiftPressedField.setAccessible(true);
			}
			value = shiftPressedField.getBoolean(this);
		} catch (Exception ex) {

		}
		return value;
	}

	private Method selectTextMethod;

	public void selectTextNative() {
		try {
			if (selectTextMethod == null) {
				selectTextMethod = WebView.class
						.getDeclaredMethod("selectText");
				selectTextMethod.setAccessible(true);
			}
			selectTextMethod.invoke(this);
		} catch (Exception e) {

		}

	}

	public boolean isSelectableHit() {
		// Anything other than an image or an image link counts as selectable.
		HitTestResult selectedHit = getHitTestResult();
		if (selectedHit.getType() != HitTestResult.SRC_IMAGE_ANCHOR_TYPE
				&& selectedHit.getType() != HitTestResult.IMAGE_TYPE) {
			return true;
		}
		return false;
	}

	public boolean isDestroyed() {
		return destroyed;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		if (isTrackballConsumed()) {
			return true;
		}
		return super.onTrackballEvent(event);
	}
}
