/*
 * Abstract WebView base that reaches WebView's hidden text-selection members through reflection.
 * It caches each Method or Field the first time it is found and swallows failures, so a missing
 * member yields false or no effect. Subclasses implement onSelectionChanged and onSelectionCommit
 * and share cursorLocation and selectionMenu with this class. showSelectionMenu rebuilds the menu
 * and the WebMenuCallback fills it if one is set. dispatchSelectionAt or dispatchTouchSelection
 * places it, and hideSelectionMenu or resetSelection dismisses it. It also wraps the system
 * clipboard and a Handler used for delayed posts.
 */
package com.netease.pris.hd.webview;

import android.content.Context;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.netease.pris.hd.widget.QuickActionMenu;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * cursorLocation holds the last menu anchor. The dispatch methods fill its first two slots with
 * window coordinates, and a subclass may fill all three slots.
 */
public abstract class WebAdapter extends MyWeb
{

	/**
	 * 文字选择菜单
	 */
	protected QuickActionMenu selectionMenu = null;

	/** 剪切板管理 */
	private ClipboardManager clipboard;

	/**mHandler*/
	private Handler handler;

	/**mDestroyed*/
	private boolean destroyed = false;

	/** COPY方法 */
	private Method copyMethod;

	/** copySelection方法 */
	private Method copySelectionMethod;

	/**selectionDoneMethod*/
	private Method selectionDoneMethod;

	/**mShiftIsPressed*/
	private Field shiftPressedField;

	/** mExtendSelection */
	private Field extendSelectionField;

	/** mTouchSelection */
	private Field touchSelectionField;

	/**moveSelectionMethod*/
	private Method moveSelectionMethod;

	/**selectTextMethod*/
	private Method selectTextMethod;

	/**menuCallback*/
	private WebMenuCallback menuCallback;

	/** cursorLocation */
	protected int[] cursorLocation = new int[3];

	/**
	 * 构造函数
	 */
	public WebAdapter(Context context)
	{
		super(context);
		// Handler() binds to the looper of the thread running the constructor, so runnables
		// delayed by postSafely run on that thread.
		this.handler = new Handler();
		this.initClipboard(context);
	}

	/**
	 * 
	 * 构造函数
	 * 
	 */
	public WebAdapter(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.handler = new Handler();
		this.initClipboard(context);
	}

	/**
	 * 
	 * 初始化系统剪切版
	 * 
	 */
	@SuppressWarnings({ "deprecation", "static-access" })
	private void initClipboard(Context context)
	{
		// Uses the deprecated android.text ClipboardManager; the cast holds because the clipboard
		// service object extends that class.
		this.clipboard = (ClipboardManager) context
				.getSystemService(context.CLIPBOARD_SERVICE);
	}

	/**
	 * 
	 * 文字选择发生改变时触发
	 * 
	 */
	public abstract void onSelectionChanged();

	/**
	 * 
	 * 在指定位置显示文字选择菜单
	 * 
	 */
	public void dispatchSelectionAt(float x, float y)
	{
		if (selectionMenu != null)
		{
			// 获取WebView的位置
			int[] windowCoords = new int[2];
			// Converts view-relative coordinates to window coordinates: with the view at window
			// (0, 120), the point (50, 30) becomes (50, 150).
			this.getLocationInWindow(windowCoords);
			this.cursorLocation[0] = windowCoords[0] + (int) x;
			this.cursorLocation[1] = windowCoords[1] + (int) y;
			selectionMenu.showMenu(this, // 直接传递绝对坐标
					this.cursorLocation[0],
					this.cursorLocation[1], 0);
		}
	}

	/**
	 * 
	 * 移动文字选择
	 * 
	 */
	protected void moveSelection(int mStartX, int mStartY, int mEndX, int mEndY)
	{
		try
		{
			if (moveSelectionMethod == null)
			{
				moveSelectionMethod = WebView.class.getDeclaredMethod(
						"nativeMoveSelection", new Class[] { int.class, int.class, boolean.class });
				moveSelectionMethod.setAccessible(true);
			}
			// Moves the start point with false, sets mExtendSelection, then moves the end point
			// with true. A failure at any step silently skips the rest, possibly after the first
			// call has already taken effect.
			moveSelectionMethod.invoke(this, new Object[] { mStartX, mStartY, false });
			this.setExtendSelection(true);
			moveSelectionMethod.invoke(this, mEndX, mEndY, true);

			this.setTouchSelection(true);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * 
	 * 在触摸位置显示文字选择菜单
	 * 
	 */
	public void dispatchTouchSelection(MotionEvent event)
	{
		if (selectionMenu != null)
		{
			// 获取WebView的位置
			int[] windowCoords = new int[2];
			this.getLocationInWindow(windowCoords);
			// Same conversion as dispatchSelectionAt, taken from the event's view-relative
			// position.
			this.cursorLocation[0] = windowCoords[0] + (int) event.getX();
			this.cursorLocation[1] = windowCoords[1] + (int) event.getY();
			selectionMenu.showMenu(this, // 直接传递绝对坐标
					this.cursorLocation[0],
					this.cursorLocation[1], 0);
		}
	}

	/**
	 * 
	 * 设置菜单回调函数
	 * 
	 */
	public void setMenuCallback(WebMenuCallback callback)
	{
		this.menuCallback = callback;
	}

	/**
	 * 
	 * WebView菜单显示前触发此函数
	 * 
	 */
	public void onShowMenu(QuickActionMenu menu)
	{
	}

	/**
	 * 
	 * 构造带有延时的安全运行队列
	 * 
	 */
	public void postSafely(Runnable runnable)
	{
		// When isLegacyWebView is true the runnable runs 300 ms later on the handler; otherwise it
		// runs at once on the caller's thread.
		if (WebAdapterFactory.isLegacyWebView())
		{
			this.handler.postDelayed(runnable, 300);
		}
		else
		{
			runnable.run();
		}
	}

	/**
	 * 
	 * 文字选择结束
	 * 
	 */
	public abstract void onSelectionCommit();

	/**
	 * 
	 * 设置mExtendSelection的值
	 * 
	 */
	protected void setExtendSelection(boolean extendSelection)
	{
		try
		{
			if (this.extendSelectionField == null)
			{
				this.extendSelectionField = WebView.class
						.getDeclaredField("mExtendSelection");
				this.extendSelectionField.setAccessible(true);
			}
			this.extendSelectionField.setBoolean(this, extendSelection);
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public void destroy()
	{
		// Calls super first, then drops every pending post (a null token matches all of them) and
		// the handler itself. destroyed is only ever set to true.
		super.destroy();
		if (this.handler != null)
		{
			this.handler.removeCallbacksAndMessages(null);
			this.handler = null;
		}

		if (!this.destroyed)
		{
			this.destroyed = true;
		}
	}

	/**
	 * 
	 * 强迫mShiftIsPressed的值
	 * 
	 */
	protected void setShiftPressed(boolean pressed)
	{
		try
		{
			if (shiftPressedField == null)
			{
				shiftPressedField = WebView.class
						.getDeclaredField("mShiftIsPressed");
				shiftPressedField.setAccessible(true);
			}
			// Shares shiftPressedField with isShiftPressed, so whichever of them runs first does
			// the lookup.
			shiftPressedField.setBoolean(this, pressed);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * 
	 * 设置mTouchSelection的值
	 * 
	 */
	protected void setTouchSelection(boolean touchSelection)
	{
		try
		{
			if (this.touchSelectionField == null)
			{
				this.touchSelectionField = WebView.class
						.getDeclaredField("mTouchSelection");
				this.touchSelectionField.setAccessible(true);
			}
			this.touchSelectionField.setBoolean(this, touchSelection);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * 
	 * 返回文字选择是否处于扩展状态（是否按住shift键）
	 * 
	 */
	public boolean isSelectionExtended()
	{
		// The base answer is false, so trackball events reach WebView unless a subclass reports an
		// extended selection.
		return false;
	}

	/**
	 * 
	 * 显示文字选择菜单
	 * 
	 */
	public void showSelectionMenu()
	{
		if (this.selectionMenu != null)
		{
			// Any existing menu is dismissed and replaced, so the next null check always builds a
			// fresh QuickActionMenu.
			this.selectionMenu.dismiss();
			this.selectionMenu = null;
		}
		if (this.selectionMenu == null)
		{
			this.selectionMenu = new QuickActionMenu(getContext());
		}
		// Without a callback the new menu has no items; nothing in this method shows it.
		if (this.menuCallback != null)
		{
			this.selectionMenu.clearItems();
			this.menuCallback.onMenuCreated(selectionMenu);
		}
	}

	/**
	 * 
	 * 获取复制记录
	 * 
	 */
	@SuppressWarnings("deprecation")
	public String getClipboardText()
	{
		this.clipboard = (ClipboardManager) getContext().getSystemService(
				Context.CLIPBOARD_SERVICE);
		// Fetches the service again on each call; TextUtils.isEmpty covers both null and empty
		// text and gives an empty string for either.
		return TextUtils.isEmpty(this.clipboard.getText()) ? "" : this.clipboard
				.getText().toString();
	}

	/**
	 * 
	 * 复制当前文字
	 * 
	 */
	public boolean copyText()
	{
		boolean result = false;
		try
		{
			if (copyMethod == null)
			{
				copyMethod = WebView.class.getDeclaredMethod("commitCopy");
				copyMethod.setAccessible(true);
			}

			// Calls WebView's hidden commitCopy and unboxes its result; any failure is logged and
			// reported as false.
			result = (Boolean) copyMethod.invoke(this);
		}
		catch (Exception e)
		{
			Log.e("WebviewCopy", "Could not copyText ", e);
			result = false;
		}
		return result;
	}

	/**
	 * 
	 * 拷贝选择框中的文字
	 * 
	 */
	public boolean copySelectionText()
	{
		boolean result = false;
		try
		{
			if (this.copySelectionMethod == null)
			{
				this.copySelectionMethod = WebView.class
						.getDeclaredMethod("copySelection");
				this.copySelectionMethod.setAccessible(true);
			}

			// Same pattern with the hidden copySelection, but failures are not logged.
			result = (Boolean) this.copySelectionMethod.invoke(this);
		}
		catch (Exception e)
		{
		}
		return result;
	}

	/**
	 * 
	 * 结束文字选择
	 * 
	 */
	public boolean finishSelection()
	{
		boolean done = false;
		try
		{
			if (this.selectionDoneMethod == null)
			{
				this.selectionDoneMethod = WebView.class
						.getDeclaredMethod("selectionDone");
				this.selectionDoneMethod.setAccessible(true);
			}

			// Calls the hidden selectionDone; returns false when it is missing or fails.
			done = (Boolean) this.selectionDoneMethod.invoke(this);
		}
		catch (Exception e)
		{
		}
		return done;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event)
	{
		return this.isSelectionExtended() ? true : super
				.onTrackballEvent(event);
	}

	/**
	 * 
	 * 取消文字选择，复原默认状态
	 * 
	 */
	public void resetSelection()
	{
		// Clears the three hidden selection flags before it dismisses the menu and invalidates, so
		// the redraw runs outside selection mode. WebV8 extends this method to clear its own
		// handle state.
		this.setExtendSelection(false);
		this.setShiftPressed(false);
		this.setTouchSelection(false);
		this.hideSelectionMenu();
		this.invalidate();
	}

	/**
	 * 
	 * 取消菜单显示
	 * 
	 */
	public void hideSelectionMenu()
	{
		if (selectionMenu != null)
		{
			selectionMenu.dismiss();
			selectionMenu = null;
		}
	}

	/**
	 * 
	 * shiftKey是否按住
	 * 
	 */
	protected boolean isShiftPressed()
	{
		boolean result = false;
		try
		{
			if (shiftPressedField == null)
			{
				shiftPressedField = WebView.class
						.getDeclaredField("mShiftIsPressed");
				shiftPressedField.setAccessible(true);
			}
			// Reads the hidden mShiftIsPressed flag, which the subclasses treat as selection mode;
			// false if it cannot be read.
			result = shiftPressedField.getBoolean(this);
		}
		catch (Exception e)
		{
		}
		return result;
	}

	/**
	 * 
	 * 选择文本
	 * 
	 */
	public void selectText()
	{
		try
		{
			if (this.selectTextMethod == null)
			{
				this.selectTextMethod = WebView.class.getDeclaredMethod("selectText");
				this.selectTextMethod.setAccessible(true);
			}

			this.selectTextMethod.invoke(this);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * 
	 * 判断是否为Text的图层
	 * 
	 */
	public boolean isTextTarget()
	{
		HitTestResult result = this.getHitTestResult();
		// Only image and image-link hits count as non-text; every other hit type, including
		// unknown, returns true.
		if (result.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE
				|| result.getType() == HitTestResult.IMAGE_TYPE)
		{
			return false;
		}

		return true;
	}

	/**
	 * 
	 * 返回WebView是否已经被销毁
	 * 
	 */
	public boolean isDestroyed()
	{
		return destroyed;
	}
}
