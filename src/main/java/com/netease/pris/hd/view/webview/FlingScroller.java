/*
 * Animates a horizontal scroll of a given pixel distance over 400 ms. It posts itself to the
 * owning view each frame and scrolls by the change since the previous frame. The owner's animating
 * flag is set while it runs. When the scroller ends, settling and animating are cleared, the run
 * is stopped and the owner's pageListener, if set, gets onFlingEnd.
 */
package com.netease.pris.hd.view.webview;

import android.widget.Scroller;

/**
*
* WebView用来控制Fling相关的功能
*
*/
class FlingScroller implements Runnable {

	/**
	 * owner
	 */
	final MyWebView webView;

	/**
	 * lastX
	 */
	private int lastX;

	/**
	 * scroller
	 */
	private Scroller scroller;

	/**
	 * 构造函数
	 *
	 * @param webView
	 */
	public FlingScroller(MyWebView webView) {
		this.webView = webView;
		this.scroller = new Scroller(webView.context);
	}

	/**
	 * stopFling
	 */
	public void stopFling() {
		this.webView.scrollOffset = 0;
		this.webView.removeCallbacks(this);
		this.scroller.forceFinished(true);
	}

	/**
	 * startFling
	 *
	 * @param delta
	 */
	public void startFling(int delta) {
		if (delta == 0) {
			this.webView.settling = false;
			this.webView.animating = false;
		} else {
			this.stopFling();
			this.lastX = 0;
			this.scroller.startScroll(0, 0, delta, 0,
					400);
			this.webView.post(this);
		}
	}

	@Override
	public void run() {
		this.webView.animating = true;
		boolean more = this.scroller.computeScrollOffset();
		int x = this.scroller.getCurrX();
		// Only the step since the last frame is applied: for delta 300, frames at x 120 then 200
		// scroll by 120 and then by 80.
		int delta = x - this.lastX;
		if (delta != 0) {
			this.webView.scrollByDelta(delta);
		}
		if (more) {
			this.lastX = x;
			this.webView.post(this);
		} else {
			this.webView.settling = false;
			this.webView.animating = false;
			this.stopFling();
			if (this.webView.pageListener != null) {
				this.webView.pageListener.onFlingEnd();
			}
		}
	}
}
