/*
 * A FrameLayout base for pager pages that owns a centred progress bar, the page data and category,
 * an optional list view and saved arguments. Key, tab-selection, configuration and pause calls are
 * forwarded to child views that implement ViewpagerCallback. An unhandled back press goes to
 * onBackPressed and, if handled, pauses the page; an unhandled tab selection scrolls listView to
 * the top. Several hooks are empty defaults for subclasses to override.
 */
package com.netease.framework.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.netease.framework.ui.viewpager.BasePage;
import com.netease.framework.ui.widget.SaveStatListView;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.Subscribe;

public abstract class ViewpagerBaseView extends FrameLayout implements ViewpagerCallback {
	private ProgressBar progressBar;
	public Context context;

	protected Bundle arguments = null;

	public SubCenterCategory category;
	private int selectCount = 0;

	public ViewpagerBaseView(final Context context) {
		// Both shorter constructors chain to the three-argument one, so init runs once.
		this(context, null);
	}

	public ViewpagerBaseView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ViewpagerBaseView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public boolean scrollToTopOnRepeat(final int tabIndex) {
		boolean handled = false;
		// The counter reaches 1 on each call, so each call resets it and tries scrollListToTop;
		// the result is whether a list view was set.
		selectCount++;
		if (1 <= selectCount) {
			selectCount = 0;
			handled = scrollListToTop();
		}
		return handled;
	}

	private void ensureProgressBar() {
		if (progressBar == null) {
			// Uses the context field, which init assigns just before calling this, so that order
			// in init matters.
			progressBar = new ProgressBar(context);
			final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			progressBar.setVisibility(View.GONE);
			// Added as an ordinary child; the forwarding loops skip it because it is not a
			// ViewpagerCallback.
			addView(progressBar, params);
		}
	}

	private void init(final Context context) {
		this.context = context;
		ensureProgressBar();
	}

	@Override
	public void onPageReset() {

	}

	public BasePage pagerData;

	@Override
	public void restoreState(final Bundle savedState) {
		arguments = savedState;
	}

	/**
	 * 设置页面数据及其分类
	 */
	public void setPagerData(final BasePage pageData, final SubCenterCategory category) {
		this.pagerData = pageData;
		this.category = category;
	}

	@Override
	public boolean handleConfigurationChange(final Configuration newConfig) {
		return false;
	}

	@Override
	public boolean onKeyEvent(final KeyEvent e) {
		final int count = getChildCount();
		boolean handled = false;
		// Children are asked in order and the loop stops at the first that handles the key; only
		// when none does is a BACK down checked.
		for (int i = 0; i < count && !handled; i++) {
			final View child = getChildAt(i);
			if (child instanceof ViewpagerCallback) {
				handled = ((ViewpagerCallback) child).onKeyEvent(e);
			}
		}
		if (!handled && e.getAction() == KeyEvent.ACTION_DOWN) {
			if (e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				handled = onBackPressed();
				if (handled) {
					// A handled back press also pauses the children and then calls onPageReset.
					onPause();
				}
			}
		}
		return handled;
	}

	@Override
	public void dispatchConfigurationChanged(final Configuration config) {
		// This page's own handler runs first, and its result does not stop forwarding to children.
		handleConfigurationChange(config);
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child instanceof ViewpagerCallback) {
				((ViewpagerCallback) child).dispatchConfigurationChanged(config);
			}
		}
	}

	protected boolean onBackPressed() {
		return false;
	}

	@Override
	public boolean onSelectTab(final int tabIndex) {
		boolean handled = false;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child instanceof ViewpagerCallback) {
				// Every callback child is called and only the last one's result is kept, so an
				// earlier child's true can be replaced by a later false.
				handled = ((ViewpagerCallback) child).onSelectTab(tabIndex);
			}
		}
		if (!handled) {
			handled = scrollToTopOnRepeat(tabIndex);
		}
		return handled;
	}

	public void showProgress() {
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
			// Brought to front so it draws above children added after it.
			bringChildToFront(progressBar);
		}
	}

	public void hideProgress() {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}

	}

	// onPause时调用的方法
	@Override
	public void onPause() {
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child instanceof ViewpagerCallback) {
				((ViewpagerCallback) child).onPause();
			}
		}
		// Children pause first, then this page resets.
		onPageReset();
	}

	// 默认为空, 返回值为应用的状态信息
	@Override
	public Bundle saveState() {
		return null;
	}

	public SaveStatListView listView = null;

	public boolean scrollListToTop() {
		if (listView != null) {
			// Jumps to position 0 with no offset; returns false when no list view is set.
			listView.setSelectionFromTop(0, 0);
			return true;
		}
		return false;
	}

	public void onSubscribeUpdated(final Subscribe subscribe) {

	}

	@Override
	protected void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
