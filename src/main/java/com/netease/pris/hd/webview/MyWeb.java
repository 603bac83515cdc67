/*
 * WebView that decides for each gesture whether to handle touches itself, and that reports through
 * canScroll which horizontal directions a page status set from JavaScript allows. The intercept
 * decision is made on each ACTION_DOWN and holds for the rest of that gesture. It also reads
 * WebView's private selection flag by reflection, unless selection is blocked or locked. It
 * records the size last given to onMeasure.
 */
package com.netease.pris.hd.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

import java.lang.reflect.Field;

/**
 * 
 * Myweb是一个可以接收js传过来的pagestatus参数，并据此来控制是否截断touch事件的 webview
 * 
 */
public class MyWeb extends WebView {

	/**
	 * viewWidth
	 */
	private int viewWidth;

	/**
	 * viewHeight
	 */
	private int viewHeight;

	/**
	 * pageStatus
	 */
	private int pageStatus;// 0:左右两侧都不能滚，1：只能左滚，3：只能右滚，2：两侧都可以滚

	/**
	 * touchIntercepted
	 */
	private boolean touchIntercepted;// 是否由本类消化touch事件

	/**
	 * interceptEnabled
	 */
	private boolean interceptEnabled;// 是否能截断touch事件

	/** mSelectingText */
	private Field selectingTextField;

	/** selectionBlocked */
	private boolean selectionBlocked;

	/** 文字选择锁 */
	private boolean selectionLocked;

	/** gestureDetector */
	private GestureDetector gestureDetector = new GestureDetector(
			new MyWebGestureListener(this));

	/**
	 * 
	 * 构造函数
	 * 
	 */
	public MyWeb(Context context) {
		super(context);
	}

	/**
	 * 
	 * 构造函数
	 * 
	 */
	public MyWeb(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 
	 * 设置PageStatus
	 * 
	 */
	public void setPageStatus(int pageStatus) {
		Log.d("MyWeb", "js PageStatus:" + pageStatus);
		this.pageStatus = pageStatus;
	}

	/**
	 * 
	 * 设置是否截断Touch事件
	 * 
	 */
	public void setInterceptEnabled(boolean enabled) {
		this.interceptEnabled = enabled;
	}

	/**
	 * 
	 * 根据PageStatus，判断是否可以由Touch事件引起滚动
	 * 
	 */
	public boolean canScroll(float touchX) {
		// Status 0 never scrolls, 1 refuses a positive touchX, 3 refuses a negative one, and 2 or
		// any other value allows both. With status 1, canScroll(-5) is true and canScroll(5) is
		// false.
		return this.pageStatus != 0
				&& !(this.pageStatus == 1 && touchX > 0)
				&& !(this.pageStatus == 3 && touchX < 0);
	}

	/**
	 * 
	 * 设置文字选择是否被阻塞
	 * 
	 */
	public void setSelectionBlocked(boolean blocked) {
		this.selectionBlocked = blocked;
	}

	/**
	 * 
	 * reset一些状态位
	 * 
	 */
	public void resetState() {
		// Clears the page status and both intercept flags, so the next gesture goes to WebView
		// until interceptEnabled is set again.
		this.pageStatus = 0;
		this.interceptEnabled = false;
		this.touchIntercepted = false;
	}

	/**
	 * 
	 * 设置文字选择锁
	 * 
	 */
	public void setSelectionLocked(boolean lock) {
		this.selectionLocked = lock;
	}

	public boolean isSelectingText() {
		Boolean val = false;
		if (!this.selectionBlocked && !this.selectionLocked) {
			// 只有没被阻塞和锁定的情况下才读取
			try {
				// The Field is looked up once and cached; any reflection failure leaves the result
				// false.
				if (this.selectingTextField == null) {
					this.selectingTextField = WebView.class
							.getDeclaredField("mSelectingText");
					this.selectingTextField.setAccessible(true);
				}
				val = this.selectingTextField.getBoolean(this);
			} catch (SecurityException e) {
			} catch (NoSuchFieldException e) {
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			}
		}

		return val.booleanValue();
	}

	/**
	 * 
	 * 获取WebView宽度
	 * 
	 */
	public int getViewWidth() {
		return viewWidth;
	}

	/**
	 * 
	 * 获取WebView高度
	 * 
	 */
	public int getViewHeight() {
		return viewHeight;
	}

	/**
	 * 
	 * resetSize
	 * 
	 */
	public void resetSize() {
		this.viewWidth = 0;
		this.viewHeight = 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Stores the raw spec sizes, which are the parent's limits and can differ from the size
		// WebView settles on.
		this.viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		this.viewHeight = MeasureSpec.getSize(heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (this.interceptEnabled) {
				this.touchIntercepted = true;
			} else {
				this.touchIntercepted = false;
			}
			break;
		}

		// While intercepted, every event is consumed here, and neither the gesture detector nor
		// WebView sees it.
		if (!this.touchIntercepted) {
			if (this.gestureDetector != null) {
				this.gestureDetector.onTouchEvent(event);
			}
			return super.onTouchEvent(event);
		}

		return true;
	}
}
