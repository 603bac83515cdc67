/*
 * Base for position indicators that track an item count and a selected index and tell subclasses
 * through onIndexChanged and onItemCountChanged. When auto-hide is on, each change reposts
 * hideTask, an IndicatorFadeTask that plays a fade-out animation, on the handler after hideDelay;
 * this class, as the animation's listener, turns invisible when it ends. Detaching drops the task
 * and clears the handler, and attaching recreates it.
 */
package com.netease.framework.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

public abstract class Indicator extends LinearLayout implements Animation.AnimationListener {
	/**
	 * 设置进度条自动隐藏的延时
	 */
	private int defaultHideDelay = 300;

	/**
	 * 当前选中的位置下标
	 */
	private int currentIndex = -1;

	/**
	 * 进度总数
	 */
	private int itemCount = -1;

	/**
	 * 隐藏定时器的延时时间
	 */
	private int hideDelay = -1;
	/**
	 * 消息通知
	 */
	private Handler handler = new Handler();

	private Runnable hideTask = new IndicatorFadeTask(this);
	Animation fadeOutAnimation;

	private void init(final Context context) {
		setFocusable(false);
	}

	public Indicator(final Context context) {
		super(context);
		init(context);
	}

	public Indicator(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * 设置进度条当前选中下标，并通知实现类进行ui改变
	 * 
	 * @param index
	 */
	public void setCurrentIndex(final int index) {
		// Out-of-range indexes and repeats are ignored; since itemCount starts at -1, no index is
		// accepted before setItemCount.
		if (index >= 0 && index < itemCount && index != currentIndex) {
			currentIndex = index;
			onIndexChanged();

			handler.removeCallbacks(hideTask);
			if (hideDelay > 0) {
				handler.postDelayed(hideTask, hideDelay);
			}
		}
	}

	/**
	 * 描述：通知实现类，进度条选中下标发生变化
	 */
	protected abstract void onIndexChanged();

	public void setAutoHide(final boolean autoHide) {
		if (autoHide) {
			hideDelay = defaultHideDelay;
			// With auto-hide the delay becomes defaultHideDelay (300 ms) and the view is hidden at
			// once; turning it off shows the view and stops further fades from being scheduled.
			setVisibility(View.INVISIBLE);
		} else {
			hideDelay = -1;
			setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 描述：通知实现类，进度条总数发生变化
	 */
	protected abstract void onItemCountChanged();

	/**
	 * 设置进度条进度总数，并通知实现类进行ui改变
	 * 
	 * @param count
	 */
	public void setItemCount(final int count) {
		if (count != itemCount) {
			itemCount = count;
			onItemCountChanged();

			handler.removeCallbacks(hideTask);
			if (hideDelay > 0) {
				handler.postDelayed(hideTask, hideDelay);
			}
		}
		// The selection is reset even when the count is unchanged, so the next valid
		// setCurrentIndex always triggers onIndexChanged.
		currentIndex = -1;
	}

	/**
	 * 描述：获取进度条，当前选中的下标
	 */
	public int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * 描述：获取进度条，一共有多少个点
	 */
	public int getItemCount() {
		return itemCount;
	}

	@Override
	public void onAnimationStart(final Animation animation) {
	}

	@Override
	public void onAnimationRepeat(final Animation animation) {
	}

	@Override
	public void onAnimationEnd(final Animation animation) {
		setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Recreated here because onDetachedFromWindow sets it to null.
		if (hideTask == null) {
			hideTask = new IndicatorFadeTask(this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		hideTask = null;
		handler.removeCallbacksAndMessages(null);
	}

	public void onScrolled(final float position) {
	}
}
