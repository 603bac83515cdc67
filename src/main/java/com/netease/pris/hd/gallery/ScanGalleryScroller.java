/*
 * Animates ScanGallery scrolls frame by frame with a Scroller. scrollBy() primes a timed scroll of
 * gallery.duration and posts this runnable. Each run() scrolls the gallery by the frame's delta,
 * clamped to one content width. Each frame first resets reachedEdge, and the animation ends early
 * when that flag is true after gallery.scrollBy. finishScroll clears animating and, when asked,
 * notifies scrollListener before scrolling toward flingDirection.
 */
package com.netease.pris.hd.gallery;

import android.widget.Scroller;

class ScanGalleryScroller implements Runnable {
	private int lastX;
	Scroller scroller;
	final ScanGallery gallery;

	public ScanGalleryScroller(ScanGallery galleryView) {
		gallery = galleryView;
		scroller = new Scroller(galleryView.getContext());
	}

	private void cancelScroll() {
		gallery.removeCallbacks(this);
	}

	private void finishScroll(boolean scrollIntoSlots) {
		// Cleared before the Scroller stops, so the gallery no longer counts as animating during
		// the finish callbacks.
		gallery.animating = false;
		this.scroller.forceFinished(true);

		if (scrollIntoSlots) {
			if (gallery.scrollListener != null) {
				gallery.scrollListener.onScrollFinished();
			}
			gallery.scrollTowardEdge(gallery.flingDirection);
		}
	}

	public void scrollBy(int offset) {
		if (offset == 0) {
			return;
		}

		this.cancelScroll();

		this.lastX = 0;
		// x moves from 0 to -offset, so the summed deltas equal offset.
		this.scroller.startScroll(0, 0, -offset, 0, gallery.duration);
		gallery.postOnAnimation(this);
	}

	public void stop(boolean scrollIntoSlots) {
		gallery.removeCallbacks(this);
		finishScroll(scrollIntoSlots);
	}

	public void run() {
		if (gallery.itemCount == 0) {
			finishScroll(true);
			return;
		}

		// Reset each frame, so only the scrollBy below decides whether this frame hit an edge.
		gallery.reachedEdge = false;

		final Scroller scroller = this.scroller;
		boolean more = scroller.computeScrollOffset();
		final int x = scroller.getCurrX();
		int delta = this.lastX - x;

		if (delta > 0) {
			gallery.touchPosition = gallery.firstPosition;
			// Don't fling more than 1 screen
			int width = gallery.getWidth();
			// Example: width 720 with padding 10 on each side limits one frame to 699 px.
			delta = Math.min(width - gallery.getPaddingLeft() - gallery.getPaddingRight() - 1, delta);
		} else {
			int offsetToLast = gallery.getChildCount() - 1;
			gallery.touchPosition = gallery.firstPosition + offsetToLast;

			// Don't fling more than 1 screen
			int width = gallery.getWidth();
			delta = Math.max(-(width - gallery.getPaddingRight() - gallery.getPaddingLeft() - 1), delta);
		}

		gallery.scrollBy(delta);

		// An empty gallery, the end of the Scroller, or a reached edge all finish the scroll with
		// scrollIntoSlots true.
		if (more && !gallery.reachedEdge) {
			this.lastX = x;
			gallery.postOnAnimation(this);
		} else {
			finishScroll(true);
		}
	}
}
