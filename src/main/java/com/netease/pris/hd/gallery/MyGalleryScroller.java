/*
 * Drives gallery scrolling, one step per animation frame, using a Scroller. fling() or scrollBy()
 * cancels any pending step, primes the Scroller and posts this runnable. Each run() turns the
 * Scroller's movement since the last frame into a delta, clamps it to one content width, and
 * passes it to gallery.scrollBy. While the gallery's stopAtEdge is set, a step ends the motion
 * once the first or last child reaches the padded edge plus edgeOffset. finishScroll clears the
 * flinging flag, mirrors it to a ScanAdapter, and optionally snaps via scrollIntoSlots.
 */
package com.netease.pris.hd.gallery;

import android.widget.Scroller;

class MyGalleryScroller implements Runnable {
	/**
	 * Scroller x at the previous frame; each frame scrolls by the difference from the current x.
	 */
	private int lastX;
	Scroller scroller;
	final MyGallery gallery;

	public MyGalleryScroller(MyGallery galleryView) {
		gallery = galleryView;
		scroller = new Scroller(galleryView.getContext());
	}

	private void cancelScroll() {
		gallery.removeCallbacks(this);
	}

	private void finishScroll(boolean scrollIntoSlots) {
		scroller.forceFinished(true);
		gallery.flinging = false;
		if (gallery.adapter instanceof ScanAdapter) {
			((ScanAdapter) gallery.adapter).setFlinging(gallery.flinging);
		}

		if (scrollIntoSlots) {
			gallery.scrollIntoSlots(gallery.flingDirection);
		}
	}

	public void fling(int velocityX) {
		if (velocityX == 0) {
			return;
		}

		this.cancelScroll();

		// Starts at Integer.MAX_VALUE for a negative velocity so that x has room to decrease
		// inside the 0..MAX_VALUE bounds. A positive velocity starts at 0.
		int startX = velocityX < 0 ? Integer.MAX_VALUE : 0;
		this.lastX = startX;

			this.scroller.fling(startX, 0, velocityX, 0, 0, Integer.MAX_VALUE,
					0, Integer.MAX_VALUE);

			gallery.postOnAnimation(this);
	}

	public void stop(boolean scrollIntoSlots) {
		gallery.removeCallbacks(this);
		finishScroll(scrollIntoSlots);
	}

	public void scrollBy(int offset) {
		if (offset == 0) {
			return;
		}

		this.cancelScroll();

		this.lastX = 0;
		// x runs from 0 to -offset, so lastX - x adds up to offset. For example, offset 300
		// scrolls the gallery 300 px in total.
		this.scroller.startScroll(0, 0, -offset, 0, gallery.duration);
		gallery.postOnAnimation(this);
	}

	public void run() {
		if (gallery.itemCount == 0) {
			finishScroll(true);
			return;
		}

		gallery.flinging = true;
			gallery.shouldStopFling = false;

		final Scroller scroller = this.scroller;
		boolean more = scroller.computeScrollOffset();
		final int x = scroller.getCurrX();
		// A positive delta makes the first child the touch position, and a negative one the last
		// child.
		int delta = this.lastX - x;

		if (delta > 0) {
			gallery.touchPosition = gallery.firstPosition;
			// Don't fling more than 1 screen
			delta =
					Math.min(gallery.getWidth()
							- gallery.getPaddingLeft() - gallery.getPaddingRight() - 1, delta);
		} else {
			int offsetToLast = gallery.getChildCount() - 1;
			gallery.touchPosition = gallery.firstPosition + offsetToLast;

			// Don't fling more than 1 screen
			delta =
					Math.max(-(gallery.getWidth() - gallery.getPaddingRight()
							- gallery.getPaddingLeft() - 1), delta);
		}

		{
			// stop once the first or the last child has reached the edge
			if (gallery.stopAtEdge) {
				// Edge stop applies once and then clears stopAtEdge. Reaching either the left edge
				// (first item) or the right edge (last item) ends the motion after this frame's
				// scroll.
				if (gallery.firstPosition == 0
						&& gallery.getChildAt(0).getLeft() >= gallery
								.getPaddingLeft() + gallery.edgeOffset) {
					gallery.shouldStopFling = true;
					gallery.stopAtEdge = false;
				} else if (gallery.firstPosition + gallery.getChildCount() == gallery.itemCount) {
					int childRight = gallery.getChildAt(gallery.getChildCount() - 1).getRight();
					if (childRight <= gallery.getWidth()
							- gallery.getPaddingRight() - gallery.edgeOffset) {
						gallery.shouldStopFling = true;
						gallery.stopAtEdge = false;
					}
				}
			}
		}

		gallery.scrollBy(delta);

		// Keeps posting frames until the Scroller finishes or an edge stop is flagged, then snaps
		// into slots.
		if (more && !gallery.shouldStopFling) {
			this.lastX = x;
			gallery.postOnAnimation(this);
		} else {
			finishScroll(true);
		}
	}
}
