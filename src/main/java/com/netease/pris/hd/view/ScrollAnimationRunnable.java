/*
 * Animates the owner container's padding offset by a given amount. It uses a Scroller and posts
 * itself to the container once per frame until the scroll ends. Touch interception stays disabled
 * for the whole run.
 */
package com.netease.pris.hd.view;

import android.widget.Scroller;

class ScrollAnimationRunnable implements Runnable {
    private Scroller scroller;
    private int lastOffset;
    private boolean running;
    final NPullToFreshContainer owner;

    public ScrollAnimationRunnable(NPullToFreshContainer container) {
        owner = container;
        scroller = new Scroller(container.getContext());
    }

    private void cancelScheduled() {
        owner.removeCallbacks(this);
    }

    /**
     * Cancels any run in progress and restarts from zero toward -offset over the given duration.
     */
    public void startScroll(int offset, int duration) {
        cancelScheduled();
        lastOffset = 0;
        scroller.startScroll(0, 0, -offset, 0, duration);
        owner.interceptDisabled = true;
        owner.post(this);
    }

    @Override
    public void run() {
        boolean more = scroller.computeScrollOffset();
        if (more) {
            // Each frame applies only the change since the last frame. With offset 100, currX
            // going 0, -30, -70, -100 adds 30, 40 and 30, so paddingOffset rises by exactly 100.
            owner.paddingOffset = owner.paddingOffset + lastOffset
                    - scroller.getCurrX();
            owner.invalidate();
            lastOffset = scroller.getCurrX();
            // Removing before posting keeps at most one copy queued.
            owner.removeCallbacks(this);
            owner.post(this);
        } else {
            // Interception is re-enabled only once the scroller reports it has finished.
            owner.interceptDisabled = false;
        }
    }
}
