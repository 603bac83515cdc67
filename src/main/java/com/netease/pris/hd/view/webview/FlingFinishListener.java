/*
 * Callback with no arguments, called when a fling animation has finished.
 */
package com.netease.pris.hd.view.webview;

public interface FlingFinishListener {

	/**
	 * onFlingEnd
	 */
	public void onFlingEnd();
}
