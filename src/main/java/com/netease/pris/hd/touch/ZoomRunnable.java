/*
 * Applies one pinch step on the handler's thread. It multiplies the view's current scale by the
 * step's factor and zooms about the midpoint recorded when the pinch started. It then notifies the
 * listener if one is set.
 */
package com.netease.pris.hd.touch;

final class ZoomRunnable implements Runnable {
	final ScaleGestureHandler owner;
	final float scaleFactor;
	ZoomRunnable(ScaleGestureHandler owner, float scaleFactor) {
		this.owner = owner;
		this.scaleFactor = scaleFactor;
	}

	@Override
	public void run() {
		owner.imageView.zoomAt(owner.imageView.getScale() * scaleFactor,
				owner.midPoint.x, owner.midPoint.y);
		if (owner.listener != null)
			owner.listener.onZoom();
	}
}
