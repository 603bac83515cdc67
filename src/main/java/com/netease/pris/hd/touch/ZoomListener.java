/*
 * Callback that ZoomRunnable invokes after each zoom step is applied to the image.
 */
package com.netease.pris.hd.touch;

public interface ZoomListener {
	void onZoom();
}
