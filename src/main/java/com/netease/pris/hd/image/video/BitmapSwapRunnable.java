/*
 * Swaps a new bitmap into the owner's touch view, recycles the bitmap it replaces, and re-centres
 * the view when it is unzoomed. Its last step counts down a latch, so a thread waiting on that
 * latch resumes only after the UI work is done.
 */
package com.netease.pris.hd.image.video;

import android.graphics.Bitmap;

import java.util.concurrent.CountDownLatch;

final class BitmapSwapRunnable implements Runnable {

    final ImageOwner owner;
    final Bitmap bitmap;
    final CountDownLatch latch;

    BitmapSwapRunnable(ImageOwner owner, Bitmap bitmap, CountDownLatch latch) {
        this.owner = owner;
        this.bitmap = bitmap;
        this.latch = latch;
    }

    @Override
    public void run() {
        // Identity comparison: if the same Bitmap object is already current, nothing is set or
        // recycled. A null bitmap also leaves the current image untouched.
        if (bitmap != owner.holder.currentBitmap) {
            if (bitmap != null) {
		        // The new bitmap goes into the view before the old one is recycled, so the view is
		        // never left drawing a recycled bitmap.
		        owner.holder.touchBase.setImage(bitmap, true, true);
		        owner.holder.currentBitmap.recycle();
		        owner.holder.currentBitmap = bitmap;
            }
        }
        
        // Exact float comparison: re-centring happens only at the unzoomed scale of exactly 1, so
        // a zoomed view keeps its position.
        if (owner.holder.touchBase.getScale() == 1F) {
        	owner.holder.touchBase.center(true, true);
        }

        // Counted down whether or not a swap took place, so a waiter is released even when the
        // bitmap was unchanged or null.
        latch.countDown();
    }
}
